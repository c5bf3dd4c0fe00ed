package ru.fenvalin.yoradio.ui.view;

import i.b.a.h_2;

import java.util.Iterator;

/**
 * Follows the same sequence as ViewCommands: the command goes to a.b, the views in b are called
 * directly only when c() is false, then the command goes to a.a. Both commands here pass
 * i.b.a.n.d.b.class instead of the class the EditView commands use.
 */
public class RadioCommands extends i.b.a.n.a<RadioView> implements RadioView {

    @Override
    public void openIntro(long ms) {
        OpenIntroCommand command = new OpenIntroCommand(ms);
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                RadioView view = (RadioView)iterator.next();
                view.openIntro(ms);
            }

            a.a(command);
        }
    }

    @Override
    public void openRadio() {
        OpenRadioCommand command = new OpenRadioCommand();
        a.b(command);
        if (!c()) {
            Iterator iterator = b.iterator();

            while(iterator.hasNext()) {
                RadioView view = (RadioView)iterator.next();
                view.openRadio();
            }

            a.a(command);
        }
    }

    public class OpenRadioCommand extends i.b.a.n.b {
        OpenRadioCommand() {
            super("openRadio", i.b.a.n.d.b.class);
        }

        @Override
        public void a(h_2 viewCommand) {
            ((RadioView)viewCommand).openRadio();
        }
    }

    public class OpenIntroCommand extends i.b.a.n.b {
        public final long timestamp;

        /**
         * timestamp is the ms value given to openIntro, replayed unchanged.
         */
        OpenIntroCommand(long timestamp) {
            super("openIntro", i.b.a.n.d.b.class);
            this.timestamp = timestamp;
        }

        @Override
        public void a(h_2 viewCommand) {
            ((RadioView)viewCommand).openIntro(this.timestamp);
        }
    }
}
