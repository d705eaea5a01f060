/*
 * A last-in-first-out stack of StackableInterface items backed by an ArrayList whose end is the
 * top. push and pop call each item's pushedInStack and poppedFromStack hooks, and destroy calls
 * every item's destroy before emptying the list. peek returns null on an empty stack while pop
 * throws StackUnderflowException.
 */
package com.motorola.connectedgallery.utilities;

import com.motorola.blur.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public final class Stack<T extends StackableInterface>{
    public static final String TAG = "Stack";
    private final ArrayList<T> mListContainer = new ArrayList<T>();
    
    public Stack() {
        super();
    }
    
    public synchronized T peek() {
        if(isEmpty()) {
            return null;
        }
        return mListContainer.get(mListContainer.size() - 1);
    }
    
    public synchronized T pop() throws StackUnderflowException {
        if(isEmpty()) {
            throw new StackUnderflowException("Pop on empty stack");
        }
        // The item is removed before its hook runs, so poppedFromStack sees it already off the
        // stack.
        T e = mListContainer.remove(mListContainer.size() - 1);
        Logger.d(TAG, "Popping from stack ", e);
        e.poppedFromStack();
        return e;
    }
    
    public synchronized boolean isHostInStack(Class<? extends Object>  hostClass) {
    	for(T stackedObject : mListContainer) {
    			// Class identity is compared, so a subclass of hostClass does not match.
    			if(hostClass==stackedObject.getHostClass()) {
    				return true;
    			}
    		}
    	return false;
    }

    public synchronized T push(T e) {
    	// The hook runs before the add, so an exception from it leaves the item unstacked.
    	e.pushedInStack(this);
        mListContainer.add(e);
        return e;
    }
    
    public synchronized void destroy(){
        for(Iterator<T> itr=mListContainer.iterator();itr.hasNext();){
            T si=itr.next();
            si.destroy();
        }
        mListContainer.clear();
    }
    
    public void printInfo() {
        StringBuilder sb=new StringBuilder("");
        for(Iterator<T> itr=mListContainer.iterator();itr.hasNext();){
            T si=itr.next();
            sb.append("\n\t - " + si.toString());
        }
        Logger.d(TAG, "Stack Contains ", sb.toString());
    }
    
    public boolean isEmpty() {
        return (mListContainer.size() == 0);
    }
}
