/*
 * Plain mutable holder for one call participant: its call id, contact id, name, number, call info
 * and view.
 */
package cn.rennevex.model;

import android.view.View;

import cn.rennevex.vp.RealCallInfo;

public class CallParticipant {
	public int CallId=-1;
	public long Id= -1;
	public String Name;
	public String PhoneNumber;

	public RealCallInfo CallInfo;

    public View View;
}
