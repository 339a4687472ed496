/*
 * Broadcasts an object to observers and also holds an add/remove action and an id for them to
 * read.
 */
package com.ralrovik.ums.onebox.view;

import java.util.Observable;

public class MutiEditObservable extends Observable {
	
    public static  enum Action {
    	add, remove
    };
    private Action action;
    
	private int ids ;
	
	public void processAction(Object data) { 
		// Observable notifies only after setChanged, so dropping this line silences every
		// observer.
		this.setChanged();
		this.notifyObservers(data);
	}

	public int getIds() {
		return ids;
	}

	public void setIds(int ids) {
		this.ids = ids;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
