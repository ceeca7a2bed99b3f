package unnamed;

import com.fenralia.judebiz.model.Employee;

import java.util.List;

/**
 * Table tab of the project model listing the project's employees; new employees are created in
 * the model shown.
 */
public abstract class ModelElementPanel extends RiskControllerBase {

    /**
     * Observes every employee of the project and records it in elements.
     */
    public void loadElements() {
        // The raw list must hold only Employee objects, or the cast below fails.
        List employees = EmployeeCollector.getEmployees();
        for (int i = 0; i < employees.size(); i++) {
            Employee employee = (Employee) employees.get(i);
            // Each employee is observed so that its later changes reach elementObserver.
            employee.addObserver(elementObserver);
            elements.add(employee);
        }
    }
}
