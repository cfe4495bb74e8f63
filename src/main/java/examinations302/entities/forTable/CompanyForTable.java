/*
 * Turns a company into a two-cell row of display name and address, built by formatAddress. The id
 * and the deleted flag are kept outside the cells for callers.
 */
package examinations302.entities.forTable;

import examinations302.entities.Company;

import ru.medsoftpro.util.table.TableRow;

import unnamed.ExaminationUtils2;

public class CompanyForTable extends TableRow {

    private final Integer id;
    private final boolean deleted;

    public CompanyForTable(Company company) {
        this.id = company.getId();
        // The short name is preferred; a null or empty short name falls back to the full company
        // name.
        if (company.getCompanyShortName() != null && !company.getCompanyShortName().isEmpty()) {
            list.add(company.getCompanyShortName());
        } else {
            list.add(company.getCompanyName());
        }
        list.add(ExaminationUtils2.formatAddress(company.getVillage(), company.getStreet(),
                company.getHouse(), company.getFlat()));
        // The boxed deleted value goes through unboxBoolean once here, so isDeleted returns a
        // primitive.
        this.deleted = ExaminationUtils2.unboxBoolean(company.getDeleted());
    }

    @Override
    public Integer getId() {
        return id;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
