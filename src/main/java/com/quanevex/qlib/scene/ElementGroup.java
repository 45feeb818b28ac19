package com.quanevex.qlib.scene;

import com.quanevex.qlib.android.GameContext;
import com.quanevex.qlib.android.ObjectList;

/**
 * A group of {@link Element} objects. Just a list structure to allow easy comp-
 * osition and execution of a widget.
 */
public final class ElementGroup extends Widget {
    /** Children in this group. */
    ObjectList<Element> elements = new ObjectList<Element>();
    
    public ElementGroup(GameContext context) {
        super(context);
    }
    
    public final void addElement(Element node) {
        elements.add(node);
    }
    
    @Override
    public final boolean update(float delta) {
        // Elements update in insertion order before the widget itself; the group reports a change
        // while the widget or any element still changes.
        boolean changed = false;
        for (int i = 0; i < elements.size(); i++) {
            Element element = elements.get(i);
            changed |= element.update(delta);
        }
        return super.update(delta) || changed;
    }
    
    @Override
    public final Element getChild(int index) {
        // index must be within 0..getChildCount() - 1; the list throws otherwise.
        return elements.get(index);
    }
    
    @Override
    public final int getChildCount() {
        return elements.size();
    }
}
