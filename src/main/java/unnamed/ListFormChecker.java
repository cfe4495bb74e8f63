package unnamed;

import examinations302.entities.Company;
import examinations302.entities.RegisterExaminations;

import javax.swing.JComboBox;

import ru.medsoftpro.util.ComponentsManager;

public final class ListFormChecker extends FormValidator
{
    private final Company company;
    
    /**
     * The duplicate-name check runs even when LIST_NAME is empty; combo index 0 means periodic,
     * the same mapping StaffListDialog uses. A form without the TYPE combo (merging lists) keeps
     * the register's own type, and a stored register keeping its own name is no duplicate.
     */
    public ListFormChecker(ComponentsManager manager, RegisterExaminations register)
    {
        super(manager);
        
        this.company = register.getCompany();

        if (isFieldEmpty("DATE_CREATE"))
            addError("DATE_CREATE", "Не введена дата создания списка");
        if (isFieldEmpty("LIST_NAME"))
            addError("LIST_NAME", "Не введено название списка");
        
        JComboBox type = getManager().getComboBox("TYPE");
        boolean periodic = type == null ? CompanyRegistersPanel.isPeriodic(register) : type.getSelectedIndex() == 0;
        boolean ownName = register.getId() != null && getFieldText("LIST_NAME").equalsIgnoreCase(register.getRegisterName())
                && periodic == CompanyRegistersPanel.isPeriodic(register);
        
        if (!ownName && ExaminationDao.existsRegisterInCompany(company, getFieldText("LIST_NAME"), periodic))
            addError("LIST_NAME", "Список с таким названием уже существует");
    }
}
