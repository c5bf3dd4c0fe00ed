/*
 * Implements EditView as a Moxy view state, so presenter calls reach the attached views and are
 * also recorded for views that attach later. Each of the six methods wraps its arguments in a
 * matching ViewCommand subclass, and that command's apply makes the same EditView call on a given
 * view with the stored values. Every command is built fresh for each call and passed to
 * mViewCommands both before and after the live views are called.
 */
package ru.fenvalin.yoradio.ui.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.AddToEndStrategy;

import java.util.Iterator;

/**
 * Every EditView call is wrapped in a command. The command goes to mViewCommands.beforeApply
 * first, the views in mViews are called directly only when hasNotView() is false, and then the
 * same command goes to mViewCommands.afterApply. A new EditView method needs this same sequence
 * plus its own command class.
 */
public class ViewCommands extends MvpViewState<EditView> implements EditView {
    /**
     * The command is built and queued before any view is touched, so the call is recorded even
     * when no view is attached.
     */
    @Override
    public void editMode(String streamName, String streamUrl) {
        ru.fenvalin.yoradio.ui.view.ViewCommands.EditModeCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.EditModeCommand(streamName, streamUrl);
        mViewCommands.beforeApply(command);
        // With no view attached, both the loop and afterApply are skipped, and only the
        // beforeApply entry remains.
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                // The Iterator is raw, so next() returns Object and needs this cast.
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.editMode(streamName, streamUrl);
            }

            // afterApply runs once after all views have been called, not once per view.
            mViewCommands.afterApply(command);
        }
    }

    /**
     * The name passed to super matches the EditView method name, and every command in this class
     * passes AddToEndStrategy.class.
     */
    public class EditModeCommand extends ViewCommand {
        /**
         * key holds streamName and value holds streamUrl, in the order editMode passes them.
         */
        public final String key;
        public final String value;

        EditModeCommand(String key, String value) {
            super("editMode", AddToEndStrategy.class);
            this.key = key;
            this.value = value;
        }

        /**
         * A view attached later gets editMode with the same name and URL the first call carried.
         */
        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).editMode(this.key, this.value);
        }
    }

    @Override
    public void createMode() {
        // createMode takes no arguments, so its command stores nothing beyond its name and
        // strategy.
        ru.fenvalin.yoradio.ui.view.ViewCommands.CreateModeCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.CreateModeCommand();
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.createMode();
            }

            mViewCommands.afterApply(command);
        }
    }

    public class CreateModeCommand extends ViewCommand {
        CreateModeCommand() {
            super("createMode", AddToEndStrategy.class);
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).createMode();
        }
    }

    @Override
    public void errorStreamUrl(int message) {
        // message goes to the constructor, which stores it as streamIndex.
        ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorStreamUrlCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorStreamUrlCommand(message);
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.errorStreamUrl(message);
            }

            mViewCommands.afterApply(command);
        }
    }

    public class ErrorStreamUrlCommand extends ViewCommand {
        /**
         * Holds the int given to errorStreamUrl as message; apply passes it back as that same
         * argument, so an input of 5 replays as errorStreamUrl(5).
         */
        public final int streamIndex;

        ErrorStreamUrlCommand(int streamIndex) {
            super("errorStreamUrl", AddToEndStrategy.class);
            this.streamIndex = streamIndex;
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).errorStreamUrl(this.streamIndex);
        }
    }

    @Override
    public void cleanErrors() {
        // Recorded like the error calls, so replay keeps the order in which errors were shown and
        // cleared.
        ru.fenvalin.yoradio.ui.view.ViewCommands.CleanErrorsCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.CleanErrorsCommand();
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.cleanErrors();
            }

            mViewCommands.afterApply(command);
        }
    }

    public class CleanErrorsCommand extends ViewCommand {
        CleanErrorsCommand() {
            super("cleanErrors", AddToEndStrategy.class);
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).cleanErrors();
        }
    }

    @Override
    public void onBackPressed() {
        // Recorded the same way as the other five calls, so onBackPressed is also part of what the
        // view state keeps.
        ru.fenvalin.yoradio.ui.view.ViewCommands.OnBackPressedCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.OnBackPressedCommand();
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.onBackPressed();
            }

            mViewCommands.afterApply(command);
        }
    }

    public class OnBackPressedCommand extends ViewCommand {
        OnBackPressedCommand() {
            super("onBackPressed", AddToEndStrategy.class);
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).onBackPressed();
        }
    }

    @Override
    public void errorName(int message) {
        // message goes to the constructor, which stores it as errorCode.
        ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorNameCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorNameCommand(message);
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.errorName(message);
            }

            mViewCommands.afterApply(command);
        }
    }

    public class ErrorNameCommand extends ViewCommand {
        /**
         * Holds the int given to errorName as message, unchanged.
         */
        public final int errorCode;

        ErrorNameCommand(int errorCode) {
            super("errorName", AddToEndStrategy.class);
            this.errorCode = errorCode;
        }

        /**
         * Replays errorName with the stored errorCode, so errorName(3) replays as errorName(3).
         */
        @Override
        public void apply(MvpView viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).errorName(this.errorCode);
        }
    }
}
