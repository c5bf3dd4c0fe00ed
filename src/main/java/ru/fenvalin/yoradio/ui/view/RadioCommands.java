package ru.fenvalin.yoradio.ui.view;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.MvpViewState;
import com.arellomobile.mvp.viewstate.ViewCommand;
import com.arellomobile.mvp.viewstate.strategy.OneExecutionStateStrategy;

import java.util.Iterator;

/**
 * Follows the same sequence as ViewCommands: the command goes to mViewCommands.beforeApply, the
 * views in mViews are called directly only when hasNotView() is false, then the command goes to
 * mViewCommands.afterApply. Both commands here pass
 * OneExecutionStateStrategy.class instead of the class the EditView commands use.
 */
public class RadioCommands extends MvpViewState<RadioView> implements RadioView {

    @Override
    public void openIntro(long ms) {
        OpenIntroCommand command = new OpenIntroCommand(ms);
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                RadioView view = (RadioView)iterator.next();
                view.openIntro(ms);
            }

            mViewCommands.afterApply(command);
        }
    }

    @Override
    public void openRadio() {
        OpenRadioCommand command = new OpenRadioCommand();
        mViewCommands.beforeApply(command);
        if (!hasNotView()) {
            Iterator iterator = mViews.iterator();

            while(iterator.hasNext()) {
                RadioView view = (RadioView)iterator.next();
                view.openRadio();
            }

            mViewCommands.afterApply(command);
        }
    }

    public class OpenRadioCommand extends ViewCommand {
        OpenRadioCommand() {
            super("openRadio", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((RadioView)viewCommand).openRadio();
        }
    }

    public class OpenIntroCommand extends ViewCommand {
        public final long timestamp;

        /**
         * timestamp is the ms value given to openIntro, replayed unchanged.
         */
        OpenIntroCommand(long timestamp) {
            super("openIntro", OneExecutionStateStrategy.class);
            this.timestamp = timestamp;
        }

        @Override
        public void apply(MvpView viewCommand) {
            ((RadioView)viewCommand).openIntro(this.timestamp);
        }
    }
}
