package ru.fenvalin.yoradio.ui.view;

import i.b.a.h_2;

import java.util.Iterator;

/**
 * Every EditView call is wrapped in a command. The command goes to a.b first, the views in b are
 * called directly only when c() is false, and then the same command goes to a.a. A new EditView
 * method needs this same sequence plus its own command class.
 */
public class ViewCommands extends i.b.a.n.a<EditView> implements EditView {
    @Override
    public void editMode(String streamName, String streamUrl) {
        // key carries streamName and value carries streamUrl, in that order; swapping the
        // constructor arguments would swap them on replay.
        ru.fenvalin.yoradio.ui.view.ViewCommands.EditModeCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.EditModeCommand(streamName, streamUrl);
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.editMode(streamName, streamUrl);
            }

            a.a(command);
        }
    }

    /**
     * The name passed to super matches the EditView method name, and every command in this class
     * passes i.b.a.n.d.a.class.
     */
    public class EditModeCommand extends i.b.a.n.b {
        public final String key;
        public final String value;

        EditModeCommand(String key, String value) {
            super("editMode", i.b.a.n.d.a.class);
            this.key = key;
            this.value = value;
        }

        /**
         * Replays the stored call. The argument must be an EditView, or the cast throws
         * ClassCastException.
         */
        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).editMode(this.key, this.value);
        }
    }

    @Override
    public void createMode() {
        ru.fenvalin.yoradio.ui.view.ViewCommands.CreateModeCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.CreateModeCommand();
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.createMode();
            }

            a.a(command);
        }
    }

    public class CreateModeCommand extends i.b.a.n.b {
        CreateModeCommand() {
            super("createMode", i.b.a.n.d.a.class);
        }

        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).createMode();
        }
    }

    @Override
    public void errorStreamUrl(int message) {
        ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorStreamUrlCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorStreamUrlCommand(message);
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.errorStreamUrl(message);
            }

            a.a(command);
        }
    }

    public class ErrorStreamUrlCommand extends i.b.a.n.b {
        /**
         * Holds the value errorStreamUrl received as message and passes it back unchanged.
         */
        public final int streamIndex;

        ErrorStreamUrlCommand(int streamIndex) {
            super("errorStreamUrl", i.b.a.n.d.a.class);
            this.streamIndex = streamIndex;
        }

        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).errorStreamUrl(this.streamIndex);
        }
    }

    @Override
    public void cleanErrors() {
        ru.fenvalin.yoradio.ui.view.ViewCommands.CleanErrorsCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.CleanErrorsCommand();
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.cleanErrors();
            }

            a.a(command);
        }
    }

    public class CleanErrorsCommand extends i.b.a.n.b {
        CleanErrorsCommand() {
            super("cleanErrors", i.b.a.n.d.a.class);
        }

        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).cleanErrors();
        }
    }

    @Override
    public void onBackPressed() {
        ru.fenvalin.yoradio.ui.view.ViewCommands.OnBackPressedCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.OnBackPressedCommand();
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.onBackPressed();
            }

            a.a(command);
        }
    }

    public class OnBackPressedCommand extends i.b.a.n.b {
        OnBackPressedCommand() {
            super("onBackPressed", i.b.a.n.d.a.class);
        }

        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).onBackPressed();
        }
    }

    @Override
    public void errorName(int message) {
        ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorNameCommand command = new ru.fenvalin.yoradio.ui.view.ViewCommands.ErrorNameCommand(message);
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                EditView view = (ru.fenvalin.yoradio.ui.view.EditView)iterator.next();
                view.errorName(message);
            }

            a.a(command);
        }
    }

    public class ErrorNameCommand extends i.b.a.n.b {
        /**
         * Holds the value errorName received as message and passes it back unchanged.
         */
        public final int errorCode;

        ErrorNameCommand(int errorCode) {
            super("errorName", i.b.a.n.d.a.class);
            this.errorCode = errorCode;
        }

        @Override
        public void a(h_2 viewCommand) {
            ((ru.fenvalin.yoradio.ui.view.EditView)viewCommand).errorName(this.errorCode);
        }
    }
}
