/*
 * Makes a TypeInstance whose shouldCensorXml and isCopyable answers come only from two public
 * flags that callers set directly; both start false, so a new instance is neither censored nor
 * copyable until a caller sets them.
 */
package net.talvomex.cpe.model;

import net.talvomex.cpe.schema.ComplexTypeAttribute;

class CensoredTypeInstance extends TypeInstance {
    public CensoredTypeInstance(PolicyElement parent,
                                ComplexTypeAttribute ctAttribute,
                                String instanceValue) {
        super(parent, ctAttribute, instanceValue);
    }

    public boolean shouldCensorXml() {
        return this.isCensored;
    }

    public boolean isCopyable() {
        return this.isCopyable;
    }


    public boolean isCensored;
    public boolean isCopyable;
}
