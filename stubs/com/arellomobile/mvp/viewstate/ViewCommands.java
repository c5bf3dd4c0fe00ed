// Stand-in for Moxy's ViewCommands: the queue of commands a view state keeps, changed by each command's strategy.
package com.arellomobile.mvp.viewstate;

import com.arellomobile.mvp.MvpView;
import com.arellomobile.mvp.viewstate.strategy.StateStrategy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ViewCommands<View extends MvpView> {
    private static final Map<Class<? extends StateStrategy>, StateStrategy> STRATEGIES = new HashMap<>();

    private final List<ViewCommand<View>> state = new ArrayList<>();

    private static synchronized StateStrategy strategyOf(ViewCommand<?> command) {
        StateStrategy strategy = STRATEGIES.get(command.stateStrategyType);
        if (strategy == null) {
            try {
                strategy = command.stateStrategyType.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Cannot create " + command.stateStrategyType, e);
            }
            STRATEGIES.put(command.stateStrategyType, strategy);
        }
        return strategy;
    }

    public void beforeApply(ViewCommand<View> command) {
        strategyOf(command).beforeApply(state, command);
    }

    public void afterApply(ViewCommand<View> command) {
        strategyOf(command).afterApply(state, command);
    }

    List<ViewCommand<View>> getCurrentState() {
        return new ArrayList<>(state);
    }

    /** Gives a view that attaches each kept command, but those it had already got. */
    void reapply(View view, Set<ViewCommand<View>> alreadyApplied) {
        for (ViewCommand<View> command : getCurrentState()) {
            if (!alreadyApplied.contains(command)) {
                command.apply(view);
                afterApply(command);
            }
        }
    }
}
