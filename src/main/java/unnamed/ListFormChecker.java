package unnamed;

import examinations302.entities.Company;

import ru.medsoftpro.util.ComponentsManager;

public final class ListFormChecker extends FormValidator
{
    private final Company company;
    
    /**
     * The duplicate-name check runs even when LIST_NAME is empty; combo index 0 means periodic,
     * the same mapping StaffListDialog uses.
     */
    public ListFormChecker(ComponentsManager manager, Company owner)
    {
        super(manager);
        
        this.company = owner;

        if (isFieldEmpty("DATE_CREATE"))
            addError("DATE_CREATE", "Не введена дата создания списка");
        if (isFieldEmpty("LIST_NAME"))
            addError("LIST_NAME", "Не введено название списка");
        
        int type = getManager().getComboBox("TYPE").getSelectedIndex();
        boolean periodic = false;
        if (type == 0)
            periodic = true;
        
        if (ExaminationDao.existsRegisterInCompany(company, getFieldText("LIST_NAME"), periodic))
            addError("LIST_NAME", "Список с таким названием уже существует");
    }
}
