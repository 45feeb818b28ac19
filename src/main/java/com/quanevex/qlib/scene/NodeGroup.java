package com.quanevex.qlib.scene;

import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.ObjectList;

/**
 * A group of {@link Widget} objects. Just a list structure to allow easy comp-
 * osition and execution of a tree structure.
 */
public class NodeGroup extends Widget {
    /** Nodes in this group. */
    protected ObjectList<Widget> children = new ObjectList<Widget>();
    
    public NodeGroup(GameContext context) {
        super(context);
    }
    
    public final void addChild(Widget node) {
        children.add(node);
    }
    
    public final ObjectList<Widget> getChildren() {
        return children;
    }
    
    @Override
    public final boolean update(float delta) {
        // Reports active whenever the group has at least one child; the children's own return
        // values are not consulted.
        boolean anyActive = false;
        for (int i = 0; i < children.size(); i++) {
            Widget node = children.get(i);
            node.update(delta);
            anyActive = true;
        }
        return super.update(delta) || anyActive;
    }
    
    @Override
    public final Element getChild(int index) {
        // Children are Widgets and are reached through getChildren(); indexed Element access here
        // always yields null.
        return null;
    }
    
    @Override
    public final int getChildCount() {
        // Always 0, matching getChild.
        return 0;
    }
}
