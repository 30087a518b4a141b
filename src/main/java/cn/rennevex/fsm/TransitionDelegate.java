/*
 * Per-state hooks: OnExitState gets the state being left and its target, and OnEnterState gets the
 * state entered and the one just left.
 */
package cn.rennevex.fsm;

public interface TransitionDelegate<StateType, EventType>
{
    public void OnExitState(StateType currentState, StateType nextState,
                            Transition<StateType, EventType> transition);
    public void OnEnterState(StateType currentState, StateType lastState,
                             Transition<StateType, EventType> transition);
}
