package net.talvomex.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;

/**
 * Lays a container out with another layout manager, but widens or heightens its preferred size
 * towards the golden ratio when it is far from square, so that a dialog showing it is not a thin
 * strip. A ratio of width to height below 0.75 gets a width of 1.618 times the width; above 1.34
 * a height of 1.618 times the height.
 */
public class RatioLayoutManager implements LayoutManager2
{
    static final double GOLDEN_RATIO = 1.618;

    LayoutManager delegate;

    /**
     * @param delegate - the layout manager that places the components.
     */
    public RatioLayoutManager(LayoutManager delegate)
    {
        this.delegate = delegate;
    }

    public void addLayoutComponent(String name, Component comp)
    {
        delegate.addLayoutComponent(name, comp);
    }

    public void addLayoutComponent(Component comp, Object constraints)
    {
        if (delegate instanceof LayoutManager2)
            ((LayoutManager2) delegate).addLayoutComponent(comp, constraints);
        else
            delegate.addLayoutComponent((String) constraints, comp);
    }

    public void removeLayoutComponent(Component comp)
    {
        delegate.removeLayoutComponent(comp);
    }

    /**
     * @return the delegate's preferred size, reshaped towards the golden ratio.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension dim = delegate.preferredLayoutSize(parent);
        if (dim.height > 0 && dim.width > 0)
        {
            double ratio = dim.getWidth() / dim.getHeight();
            if (ratio < .75)
                dim.setSize(Math.ceil(dim.width * GOLDEN_RATIO), dim.height);
            else if (ratio > 1.34)
                dim.setSize(dim.width, Math.ceil(dim.height * GOLDEN_RATIO));
        }
        return dim;
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return delegate.minimumLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container target)
    {
        if (delegate instanceof LayoutManager2)
            return ((LayoutManager2) delegate).maximumLayoutSize(target);
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container target)
    {
        if (delegate instanceof LayoutManager2)
            return ((LayoutManager2) delegate).getLayoutAlignmentX(target);
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        if (delegate instanceof LayoutManager2)
            return ((LayoutManager2) delegate).getLayoutAlignmentY(target);
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
        if (delegate instanceof LayoutManager2)
            ((LayoutManager2) delegate).invalidateLayout(target);
    }

    public void layoutContainer(Container parent)
    {
        delegate.layoutContainer(parent);
    }
}
