package net.talvomex.cml.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.StringReader;

import net.talvomex.cpe.plugins.SamplePolicy;
import net.talvomex.cpe.api.dom.PolicyDomVetoException;
import net.talvomex.cpe.model.CompositePolicyElement;
import net.talvomex.cpe.model.ListPolicyElement;
import net.talvomex.cpe.model.MultipleCompositePolicyElement;

import org.junit.Test;

/**
 * The network services of the sample policy NetworkServices.xml: the defaults from
 * tcp-ip-services.csv are locked, a new service gets the next id, duplicates are refused.
 */
public class NetworkServicesTest {

    @Test
    public void defaultsAreLockedAndDuplicatesRefused() throws Exception {
        SamplePolicy sample = SamplePolicy.open("NetworkServices.xml");
        ListPolicyElement services = (ListPolicyElement) sample.element(".policy.ServiceList.Service");
        assertEquals(5, services.size());
        int ftp = indexOf(services, "ftp");
        int alternate = indexOf(services, "http-alt");

        // a default keeps its name and cannot be removed; a deletable one can
        services.get(ftp).getTypeInstance("name").setValue("files");
        assertEquals("ftp", services.get(ftp).getTypeInstance("name").getValue());
        try {
            services.verifyRemoval(ftp);
            fail("a default service is removed");
        } catch (PolicyDomVetoException e) {
            // locked
        }
        services.verifyRemoval(alternate);
        services.remove(new int[] {alternate});

        // a new service starts with the next id and is renamed while its name, port and protocol
        // match another service
        int highest = 0;
        for (int i = 0; i < services.size(); i++) {
            highest = Math.max(highest, Integer.parseInt(services.get(i).getTypeInstance("id").getValue().toString()));
        }
        CompositePolicyElement added = services.createNewElement();
        assertEquals(Integer.toString(highest + 1),
            SamplePolicy.built(added.getTypeInstance("id").createTypeComponent()).getValue());
        added.getTypeInstance("name").setValue("ftp");
        added.getTypeInstance("port").setValue("21");
        added.getTypeInstance("protocol").setValue("TCP");
        services.verifyAddition(added);
        services.addElement(added);
        assertEquals("ftp-1", added.getTypeInstance("name").getValue());

        // an edit into the name, port and protocol of another service is refused
        MultipleCompositePolicyElement edit = services.createNewElement(new int[] {indexOf(services, "ftp-1")});
        edit.getTypeInstance("name").setValue("ssh");
        edit.getTypeInstance("port").setValue("22");
        try {
            services.verifyEdit(edit);
            fail("an edit duplicates a service");
        } catch (PolicyDomVetoException e) {
            // refused
        }
    }

    @Test
    public void aServiceLineWithABlankProtocolIsTcp() throws Exception {
        // the protocol is left blank to set the flags after it
        CsvRecord line = CsvReader.CsvRecordRead(new BufferedReader(new StringReader("25,0,smtp,Mail relay,,1,0\n")));
        NetworkService service = new NetworkService(line);
        assertEquals("TCP", service.getProtocol());
        assertEquals("true", service.getServiceScan());
        assertEquals("false", service.getNoDelete());
    }

    private static int indexOf(ListPolicyElement services, String name) {
        for (int i = 0; i < services.size(); i++) {
            if (name.equals(services.get(i).getTypeInstance("name").getValue())) {
                return i;
            }
        }
        throw new AssertionError("no service " + name);
    }
}
