/*
 * Validates a company form while it is being constructed. Every one of the seven named fields that
 * is empty gets its own error, keyed by that field's name, so all missing fields are reported
 * together.
 */
package unnamed;

import ru.medsoftpro.util.ComponentsManager;

public final class CompanyFieldsChecker extends FormValidator
{
    public CompanyFieldsChecker(ComponentsManager manager)
    {
        super(manager);
        
        if (isFieldEmpty("HOUSE"))
            addError("HOUSE", "не введен номер дома");
        if (isFieldEmpty("STREET"))
            addError("STREET", "не введено название улицы");
        if (isFieldEmpty("VILLAGE"))
            addError("VILLAGE", "не введено название населенного пункта");
        if (isFieldEmpty("REGION"))
            addError("REGION", "не введено название региона");
        
        // Errors are added in this order: address first, then activity and ownership, then the
        // name.
        if (isFieldEmpty("OKVED"))
            addError("OKVED", "не введен вид экономической деятельности по ОКВЭД");
        if (isFieldEmpty("OWNERSHIP"))
            addError("OWNERSHIP", "не введена форма собственности");
        
        if (isFieldEmpty("COMPANY_NAME"))
            addError("COMPANY_NAME", "не введено наименование организации");
        
    }
}
