/*
 * Gathers every Employee among all owned elements of the current model, in the order the toArray
 * snapshot yields them. Other elements are skipped, and the result is an empty list when nothing
 * matches.
 */
package unnamed;

import com.fenralia.judebiz.model.Employee;

import java.util.ArrayList;
import java.util.List;

public class EmployeeCollector {
    public EmployeeCollector() {
    }

    public static List getEmployees() {
        List empList = new ArrayList();
        Object[] modelElements = ElementUtil.getCurrentModel().getAllOwnedElements().toArray();

        for (Object modelElement : modelElements) {
            if (modelElement instanceof Employee) {
                empList.add(modelElement);
            }
        }

        return empList;
    }
}
