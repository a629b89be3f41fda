/*
 * Test double for the GUI builder that checks the dependency bookkeeping while a sample policy is
 * walked. Each overridden visit method matches a few fully qualified names, records the name, and
 * asserts the size and entries of the dependency manager's composite-element dependency stack
 * before delegating to the real visit. For two type instances it also checks, after the real
 * visit, that exactly one dependency was registered for the built component. The two public lists
 * let a test confirm afterwards that each branch actually ran, because an unmatched name skips
 * every assertion silently.
 */
package net.talvomex.cpe.view;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import net.talvomex.cpe.AbstractResourceLoader;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.TypeInstance;
import net.talvomex.cpe.schema.DependencyDefinition;
import net.talvomex.cpe.typecomponent.Dependency;

class MockGuiBuilderVisitor extends GuiBuilderVisitor {
    public MockGuiBuilderVisitor(AbstractResourceLoader resourceLoader) {
        // A fresh LinkManager and DependencyManager per instance, so the stack and the component
        // map start empty for each test.
        super(resourceLoader, new LinkManager(), new DependencyManager());
    }

    /**
     * Names whose pre-visit checks ran, in visit order; a name missing here means its assertions
     * never executed.
     */
    public List seenBeforeVisit = new ArrayList();

    /**
     * Names whose post-visit dependency checks ran.
     */
    public List seenAfterVisit = new ArrayList();

    public void visit(CompositePolicyElement cpe) {
        // Only choiceDependent.one is checked: it sits inside two dependencies, so peek gives the
        // inner choicePanel entry and get(0) the outer A entry.
        if (cpe.getFullyQualifiedName()
            .equals(".policy.choiceDependent.one")) {
            seenBeforeVisit.add(cpe.getFullyQualifiedName());
            Assert.assertEquals(2, dependencyManager.compositePolicyElementDependencyStack.size());
            Assert.assertEquals(".policy.choiceDependent.one.choicePanel", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .peek()).getDependency());
            Assert.assertEquals(".policy.choiceDependent.A", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .get(0)).getDependency());
        }
        super.visit(cpe);
    }

    public void visit(TypeInstance typeInstance) {
        // These four are expected to have no enclosing dependency, so the stack must be empty; the
        // name is the assertion message to show which one failed.
        if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.enabled")
            || typeInstance.getFullyQualifiedName()
                .equals(".policy.ftp-pwless.runFaster")
            || typeInstance.getFullyQualifiedName()
                .equals(".policy.ftp-pwless.superUserAndPassword.enabled")
            || typeInstance.getFullyQualifiedName()
                .equals(".policy.ftp-pwless.superUserAndPassword.password")) {
            seenBeforeVisit.add(typeInstance.getFullyQualifiedName());
            Assert.assertEquals(typeInstance.getFullyQualifiedName(), 0, dependencyManager.compositePolicyElementDependencyStack.size());
        } else if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.ftpUserAndPassword.enabled")
            || typeInstance.getFullyQualifiedName()
                .equals(".policy.ftp-pwless.ftpUserAndPassword.password")) {
            seenBeforeVisit.add(typeInstance.getFullyQualifiedName());
            Assert.assertEquals(1, dependencyManager.compositePolicyElementDependencyStack.size());
            Assert.assertEquals(".policy.ftp-pwless.enabled", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .peek()).getDependency());
        } else if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.ftpUserAndPassword.bowwow.bark")) {
            seenBeforeVisit.add(typeInstance.getFullyQualifiedName());
            Assert.assertEquals(2, dependencyManager.compositePolicyElementDependencyStack.size());
            Assert.assertEquals(".policy.ftp-pwless.ftpUserAndPassword.enabled", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .peek()).getDependency());
            Assert.assertEquals(".policy.ftp-pwless.enabled", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .get(0)).getDependency());
        } else if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.superUserAndPassword.bowwow.bark")) {
            seenBeforeVisit.add(typeInstance.getFullyQualifiedName());
            Assert.assertEquals(1, dependencyManager.compositePolicyElementDependencyStack.size());
            Assert.assertEquals(".policy.ftp-pwless.superUserAndPassword.enabled", ((DependencyDefinition) dependencyManager.compositePolicyElementDependencyStack
                    .peek()).getDependency());
        }
        // The checks below need the component built and registered, so they run after the real
        // visit.
        super.visit(typeInstance);
        if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.ftpUserAndPassword.password")
            || typeInstance.getFullyQualifiedName()
                .equals(".policy.ftp-pwless.ftpUserAndPassword.bowwow.bark")) {
            seenAfterVisit.add(typeInstance.getFullyQualifiedName());
            GuiComponent guiComponent = (GuiComponent) dependencyManager.guiComponents.get(typeInstance.getFullyQualifiedName());
            Dependency expectedDependency = new Dependency(new DependencyDefinition(
                    ".policy.ftp-pwless.ftpUserAndPassword.enabled", null), guiComponent, false);
            // Only the innermost dependency is expected, even for bark whose stack held two
            // entries; contains compares with Dependency.equals.
            List dependencies = getDependencies(typeInstance.getFullyQualifiedName(), dependencyManager);
            Assert.assertEquals(1, dependencies.size());
            Assert.assertTrue(dependencies.contains(expectedDependency));
        } else if (typeInstance.getFullyQualifiedName()
            .equals(".policy.ftp-pwless.superUserAndPassword.bowwow.bark")) {
            seenAfterVisit.add(typeInstance.getFullyQualifiedName());
            GuiComponent guiComponent = (GuiComponent) dependencyManager.guiComponents.get(typeInstance.getFullyQualifiedName());
            Dependency expectedDependency = new Dependency(new DependencyDefinition(
                    ".policy.ftp-pwless.superUserAndPassword.enabled", null), guiComponent, false);
            List dependencies = getDependencies(typeInstance.getFullyQualifiedName(), dependencyManager);
            Assert.assertEquals(1, dependencies.size());
            Assert.assertTrue(dependencies.contains(expectedDependency));
        }
    }
}
