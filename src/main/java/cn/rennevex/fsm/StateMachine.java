/*
 * Runs a generic event-driven state machine over states kept in a table by id. PutMessage queues
 * events and posts a dispatch to the UI thread. There the machine delegate may consume the event,
 * or else the first transition of the current state that matches the event and status fires the
 * exit hooks, swaps the state and fires the enter hooks. SetState runs the same hook sequence
 * without needing a registered transition. A single one-shot timer reports its expiry to the
 * delegate's OnTimer on the UI thread. setCurrentState must name a state that has been added
 * before any event is handled.
 */
package cn.rennevex.fsm;

import cn.rennevex.util.Util;

import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentLinkedQueue;

//   状态机器
public class StateMachine<StateType, EventType>
{
    /**
     * The queue lets any thread post events, and each posted dispatch takes exactly one of them,
     * oldest first.
     */
    private ConcurrentLinkedQueue<EventInfo<EventType>> m_EventQueue = new ConcurrentLinkedQueue<EventInfo<EventType>>();

    private boolean hasTimer;
    private Hashtable<StateType, State<StateType, EventType>> states = new Hashtable<StateType, State<StateType, EventType>>();;

    private StateType currentState;
    private StateType lastState;

    private StateMachineDelegate<StateType, EventType> delegate;

    /**
     * A cancelled java.util.Timer cannot schedule again, so StartTimer replaces this field with a
     * new one each time.
     */
    private Timer timer = new Timer();
    private Object userData;
    public void setCurrentState(StateType currentState)
    {
        this.currentState = currentState;
    }

    public StateType getCurrentState()
    {
        return currentState;
    }

    //   增加一个状态
    public void AddState(State<StateType, EventType> s)
    {
        // Adding a state whose id already exists replaces the earlier state in the table.
        states.put(s.getId(), s);
        s.setMachine(this);

        List<Transition<StateType, EventType>> transes = s.getTransitions();
        for (Transition<StateType, EventType> t : transes) {
            t.setMachine(this);
        }
    }

    //   处理消息函数
    private void HandleMessage(EventInfo<EventType> msg)
    {
        //   查找当前状态
        State<StateType, EventType> state = states.get(currentState);
        //   代理已处理该事件时， 结束
        if (delegate != null && delegate.OnEvent(state.getMachine(), msg.getMessageId())) {
            // A true from OnEvent consumes the event, so no transition is tried and the state does
            // not change.
            return;
        }
        //   查找当前状态能处理该消息的转换
        List<Transition<StateType, EventType>> trans = state.getTransitions();
        for (int i = 0; i < trans.size(); i++) {
            Transition<StateType, EventType> t = trans.get(i);
            if (t.getEvent().equals(msg.getMessageId())) {
                // A transition status of -1 matches any message status, while any other value
                // needs an exact match. For example, Transition(E, B) fires for PutMessage(E, 3)
                // and for PutMessage(E), but Transition(E, 3, B) fires only for PutMessage(E, 3).
                if (t.getStatus() == msg.getStatus() || t.getStatus() == -1) {

                    // Hooks run in a fixed order: machine OnExit, the old state's OnExitState, the
                    // currentState update, machine OnEnter, then the new state's OnEnterState. The
                    // enter hooks therefore already see the new current state.
                    StateType nextState = t.getNextState();

                    //   调用代理
                    if (delegate != null)
                        delegate.OnExit(this, currentState, t);
                    if (state.delegate != null)
                        state.delegate.OnExitState(currentState, nextState, t);

                    State<StateType, EventType> nextS = states.get(nextState);

                    lastState = currentState;
                    currentState = t.getNextState();

                    if (delegate != null)
                        delegate.OnEnter(this, currentState, t);
                    if (nextS.delegate != null)
                        nextS.delegate.OnEnterState(currentState, lastState, t);

                    // Only the first matching transition in insertion order fires, and later
                    // matches are ignored.
                    break;
                }
            }
        }
    }

    //   分发消息
    private void DispatchMessage()
    {
        // poll yields null when ClearMessages emptied the queue after this dispatch was posted,
        // and the dispatch then does nothing.
        EventInfo<EventType> msg = m_EventQueue.poll();
        if (msg != null) {
            HandleMessage(msg);
        }
    }

    //   将事件传入状态机器
    public void PutMessage(EventType event, int status)
    {
        // 将事件保存至事件队列中，再调用分发消息函数。
        // 注意：此处统一将事件队列中的事件转移至UI线程中处理。
        EventInfo<EventType> msg = new EventInfo<EventType>(event, status);
        m_EventQueue.add(msg);
        // When Util.getContext() returns null, nothing is posted and the event waits in the queue.
        // A dispatch posted by a later PutMessage then handles the oldest waiting event first.
        if (Util.getContext() != null)
        {
            Util.runOnUiThread(() -> this.DispatchMessage());
        }
    }
    //   at once, on the UI thread, ahead of the queued events (OnTimer's timeout, for the state whose timer ran out)
    public void HandleMessage(EventType event)
    {
        // The event gets status -1, so it matches only transitions whose status is also -1.
        HandleMessage(new EventInfo<EventType>(event, -1));
    }

    public void PutMessage(EventType event)
    {
        PutMessage(event, -1);
    }

    //   强制转变当前状态
    public void SetState(StateType nextState, EventType event)
    {
        //   查找当前状态
        State<StateType, EventType> state = states.get(currentState);
        // A one-off transition with status -1 is built so the hooks still receive the event and
        // the target state.
        Transition<StateType, EventType> t = new Transition<StateType, EventType>(event, nextState);
        nextState = t.getNextState();

        //   调用代理
        if (delegate != null) {
            delegate.OnExit(this, currentState, t);
        }
        if (state.delegate != null) {
            state.delegate.OnExitState(currentState, nextState, t);
        }
        lastState = currentState;
        currentState = nextState;

        // The target is looked up after the swap here, but the hook order is the same as in
        // HandleMessage.
        State<StateType, EventType> nextS = states.get(nextState);
        if (delegate != null) {
            delegate.OnEnter(this, currentState, t);
        }
        if (nextS.delegate != null) {
            nextS.delegate.OnEnterState(currentState, lastState, t);
        }
    }

    public synchronized void StartTimer(long delay)
    {
        // Cancelling first keeps at most one timeout pending.
        StopTimer();
        final Timer mine = new Timer();
        timer = mine;
        hasTimer = true;
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                Util.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A timer stopped or replaced before this ran (its state was left) is over:
                        // it must not stop the new state's timer nor time that state out.
                        synchronized (StateMachine.this)
                        {
                            // This check takes the same lock as StartTimer and StopTimer, so a
                            // stop or restart that happens before the posted runnable runs is
                            // seen.
                            if (timer != mine || !hasTimer)
                                return;
                        }
                        // The timer is stopped before OnTimer, so HasTimer() is false inside the
                        // callback and OnTimer may start a new timer.
                        StopTimer();
                        if (getDelegate() != null)
                            getDelegate().OnTimer(StateMachine.this);
                    }
                });
            }
        };
        // The delay is in milliseconds. The task runs once on the Timer's thread and only posts
        // the real work to the UI thread.
        timer.schedule(task, delay);
    }
    public synchronized void StopTimer()
    {
        timer.cancel();
        hasTimer = false;
    }
    public boolean HasTimer()
    {
        return hasTimer;
    }

    public StateType getLastState()
    {
        return lastState;
    }
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }
    public Object getUserData()
    {
        return userData;
    }
    public void setDelegate(StateMachineDelegate<StateType, EventType> delegate)
    {
        this.delegate = delegate;
    }
    public StateMachineDelegate<StateType, EventType> getDelegate()
    {
        return delegate;
    }

    //   清空事件队列
    public void ClearMessages()
    {
        // Only queued events are dropped, and dispatches already posted then find the queue empty.
        m_EventQueue.clear();
    }
}
