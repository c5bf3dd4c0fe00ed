/*
 * Carries a START or STOP command, and the private constructor limits creation to the two factory
 * methods, one per command.
 */
package ru.fenvalin.yoradio.events;

public class RecordEvent {

    public enum Command {
        START, STOP
    }

    public final Command command;

    private RecordEvent(Command command) {
        this.command = command;
    }

    public static RecordEvent createStartEvent() {
        return new RecordEvent(Command.START);
    }

    public static RecordEvent createStopEvent() {
        return new RecordEvent(Command.STOP);
    }
}
