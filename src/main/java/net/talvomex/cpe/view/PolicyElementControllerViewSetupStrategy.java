/*
 * Maps each policy-element model class to a shared strategy object that prepares a JPanel for that
 * model's view by setting its name, layout and border. The static initializer fills the
 * class-to-strategy map once. createStrategy looks up the model's exact class and, on a miss,
 * retries with each superclass until it finds a mapped one. The nested strategies build on the
 * base setup, which only names the panel. Two factory methods add a titled-border strategy and a
 * compound that runs two strategies in turn.
 */
package net.talvomex.cpe.view;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.border.Border;

import net.talvomex.cpe.model.PolicyElement;

public abstract class PolicyElementControllerViewSetupStrategy {
    /**
     * Keys are Class objects and values are strategy instances. Each mapped instance is shared by
     * every model of that class, and the mapped strategies hold no fields.
     */
    static protected Map classStrategyMap = new HashMap();
    /**
     * Cached Class objects, each filled the first time its name is resolved. They are declared
     * before the static block, so their null initializers run before defineStrategies assigns
     * them; static initialization follows textual order.
     */
    static Class rootCompositeModelClass = null;
    static Class compositeModelClass = null;
    static Class multipleCompositeModelClass = null;
    static Class listModelClass = null;
    static Class supportDrivenListModelClass = null;
    static Class choiceModelClass = null;
    static Class mockModelClass = null;
    static Class policyElementClass = null;

    static {
        // Runs once at class initialization. If a named class cannot be loaded, classForName
        // throws NoClassDefFoundError, which as an Error propagates unchanged from the initializer
        // and leaves this class uninitialized.
        defineStrategies();
    }

    static private void defineStrategies() {
        // Each entry resolves the class by name, stores it in its cache field and maps it to a new
        // strategy. Composite and multiple composite both use CompositePolicyElementStrategy, and
        // list and support-driven list both use ListPolicyElementStrategy, though each key gets
        // its own instance.
        classStrategyMap.put(
                (rootCompositeModelClass != null) ? rootCompositeModelClass :
                        (rootCompositeModelClass =
                                classForName(
                                        "net.talvomex.cpe.model.RootCompositePolicyElement")),
                new RootCompositePolicyElementStrategy());
        classStrategyMap.put(
                (compositeModelClass != null) ? compositeModelClass :
                        (compositeModelClass =
                                classForName(
                                        "net.talvomex.cpe.model.CompositePolicyElement")),
                new CompositePolicyElementStrategy());
        classStrategyMap.put(
                (multipleCompositeModelClass != null) ? multipleCompositeModelClass :
                        (multipleCompositeModelClass =
                                classForName(
                                        "net.talvomex.cpe.model.MultipleCompositePolicyElement")),
                new CompositePolicyElementStrategy());
        classStrategyMap.put(
                (listModelClass != null) ? listModelClass :
                        (listModelClass =
                                classForName("net.talvomex.cpe.model.ListPolicyElement")),
                new ListPolicyElementStrategy());
        classStrategyMap.put(
                (supportDrivenListModelClass != null) ? supportDrivenListModelClass :
                        (supportDrivenListModelClass =
                                classForName(
                                        "net.talvomex.cpe.model.SupportDrivenListPolicyElement")),
                new ListPolicyElementStrategy());
        classStrategyMap.put(
                (choiceModelClass != null) ? choiceModelClass :
                        (choiceModelClass =
                                classForName("net.talvomex.cpe.model.ChoicePolicyElement")),
                new ChoicePolicyElementStrategy());
    }

    /**
     * Adds the mock model class to the shared map, and nothing in this class removes it again. It
     * throws NoClassDefFoundError if the mock class cannot be loaded.
     */
    static public void addMockPolicyElementForTest() {
        classStrategyMap.put(
                (mockModelClass != null) ? mockModelClass :
                        (mockModelClass =
                                classForName("net.talvomex.cpe.model.MockPolicyElement")),
                new MockPolicyElementStrategy());
    }

    /**
     * Starts the lookup from the model's runtime class; a null model throws NullPointerException
     * at getClass.
     */
    static public PolicyElementControllerViewSetupStrategy createStrategy(PolicyElement model) {
        return createStrategy(model, model.getClass());
    }

    /**
     * Walks up the class hierarchy until it finds a mapped class. Example: an unmapped subclass of
     * ListPolicyElement misses, passes the PolicyElement check, and retries with
     * ListPolicyElement, which returns the list strategy. If no ancestor is mapped, the walk
     * reaches a class that is not assignable to PolicyElement (at the latest Object) and throws
     * IllegalArgumentException. The model argument is only passed along.
     */
    static public PolicyElementControllerViewSetupStrategy createStrategy(PolicyElement model,
                                                                          Class modelClass) {
        PolicyElementControllerViewSetupStrategy strategy =
                (PolicyElementControllerViewSetupStrategy)classStrategyMap.get(
                        modelClass);
        if (strategy == null) {
            // policyElementClass is resolved on the first miss and cached, using the same pattern
            // as the map keys.
            if ((policyElementClass != null) ? policyElementClass.isAssignableFrom(
                    modelClass) :
                    (policyElementClass = classForName(
                            "net.talvomex.cpe.model.PolicyElement")).isAssignableFrom(
                    modelClass))
                return createStrategy(model, modelClass.getSuperclass());
            else
                throw new IllegalArgumentException();
        } else
            return strategy;
    }

    /**
     * Returns a new instance on every call. It is not in the class map, so createStrategy never
     * yields it.
     */
    static public PolicyElementControllerViewSetupStrategy createContainedCompositeStrategy() {
        return new ContainedCompositePolicyElementStrategy();
    }

    /**
     * Both arguments are stored as given and run in order by setup; a null argument fails only
     * when setup runs.
     */
    static public PolicyElementControllerViewSetupStrategy createCompoundStrategy(PolicyElementControllerViewSetupStrategy strategy1, PolicyElementControllerViewSetupStrategy strategy2) {
        return new CompoundPolicyElementStrategy(strategy1, strategy2);
    }

    /**
     * Private, so only the nested strategy classes can extend this type.
     */
    private PolicyElementControllerViewSetupStrategy() {
    }

    /**
     * Base step: names the panel after the model. Every overriding setup except the
     * contained-composite one calls this first.
     */
    public void setup(JPanel view, PolicyElement model) {
        view.setName(model.getName());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError that carries
     * the original as its cause; the cast is needed because initCause returns Throwable.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException nfex) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(nfex);
        }
    }

    static private class RootCompositePolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private RootCompositePolicyElementStrategy() {
        }

        /**
         * Names the panel and sets a grid-bag layout; no border is set for root composites.
         */
        public void setup(JPanel view, PolicyElement model) {
            super.setup(view, model);
            view.setLayout(new GridBagLayout());
        }
    }

    static private class CompositePolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private CompositePolicyElementStrategy() {
        }

        /**
         * Same as the root strategy, plus a 5-pixel empty border on all four sides.
         */
        public void setup(JPanel view, PolicyElement model) {
            super.setup(view, model);
            view.setLayout(new GridBagLayout());
            view.setBorder(BorderFactory.createEmptyBorder(5,
                                                          5,
                                                          5,
                                                          5));
        }
    }

    static private class ListPolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private ListPolicyElementStrategy() {
        }

        public void setup(JPanel view, PolicyElement model) {
            super.setup(view, model);
            // BoxLayout must be bound to the panel it lays out, so it takes the view itself;
            // children stack top to bottom.
            view.setLayout(new BoxLayout(view, BoxLayout.Y_AXIS));
            view.setBorder(BorderFactory.createEmptyBorder(5,
                                                          5,
                                                          5,
                                                          5));
        }
    }

    static private class ContainedCompositePolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private ContainedCompositePolicyElementStrategy() {
        }

        /**
         * Does not call super, so it sets no name and no layout. When paired through
         * createCompoundStrategy, the other strategy supplies those.
         */
        public void setup(JPanel view, PolicyElement model) {
            view.setBorder(createTitledBorder(model));
            // Takes effect when the parent uses a BoxLayout, such as the Y_AXIS list view.
            view.setAlignmentX(Component.LEFT_ALIGNMENT);
        }

        /**
         * Uses the model's toString as the title. An empty title gives null, and setBorder(null)
         * then leaves the panel with no border at all, removing any border set earlier.
         */
        private Border createTitledBorder(PolicyElement policyElement) {
            String title = policyElement.toString();
            if (title.length() == 0)
                return null;
            else {
                EnableAwareTitledBorder titledBorder = new EnableAwareTitledBorder(title);
                titledBorder.setIcon(policyElement.getIcon());
                return titledBorder;
            }
        }
    }

    static private class ChoicePolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private ChoicePolicyElementStrategy() {
        }

        /**
         * Applies the same name, layout and border as the composite strategy.
         */
        public void setup(JPanel view, PolicyElement model) {
            super.setup(view, model);
            view.setLayout(new GridBagLayout());
            view.setBorder(BorderFactory.createEmptyBorder(5,
                                                          5,
                                                          5,
                                                          5));
        }
    }

    /**
     * Inherits the base setup, so a mock model's panel is only named.
     */
    static private class MockPolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private MockPolicyElementStrategy() {
        }
    }

    /**
     * Runs two strategies on the same panel. When both set a layout or border, the second one's
     * value stays because it runs last.
     */
    static private class CompoundPolicyElementStrategy
            extends PolicyElementControllerViewSetupStrategy {
        private PolicyElementControllerViewSetupStrategy strategy1;
        private PolicyElementControllerViewSetupStrategy strategy2;

        public CompoundPolicyElementStrategy(PolicyElementControllerViewSetupStrategy strategy1, PolicyElementControllerViewSetupStrategy strategy2) {
            super();
            this.strategy1 = strategy1;
            this.strategy2 = strategy2;
        }

        public void setup(JPanel view, PolicyElement model) {
            strategy1.setup(view, model);
            strategy2.setup(view, model);
        }
    }
}
