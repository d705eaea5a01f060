package com.motorola.connectedgallery.utilities;

public interface  StackableInterface {
    public void poppedFromStack();
    /**
     * Called by Stack.push before this object is added to that stack.
     */
    public void pushedInStack(Stack<? extends StackableInterface> stack);
    public void destroy();
    /**
     * Used to determine if host for this object already exist on the Stack.
     * This is mostly required in case all the individual objects are not
     * implemented as singleton and we want top allow only one object to
     * apply for particular class.
     */
    public Class<? extends Object> getHostClass();
}
