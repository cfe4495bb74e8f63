/*
 * Fills one card template, loaded from the classpath resource card025.udx, with an examination's
 * data and either shows it in a preview dialog or sends it straight to a printer. Each public path
 * builds its own report object and then runs the same private fill step, so preview and print
 * carry the same fields. The fill step reads the person, the examination and a few stored
 * settings. The organization line is added only when the PRINT_ORGANIZATION setting is enabled.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.Person;

import java.net.URL;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

public final class CardPrinter implements ExamTableUtil.ExamPrinter {

    /**
     * Parent window for the preview dialog; the print path does not use it.
     */
    private final JFrame owner;

    public CardPrinter(JFrame parent) {
        this.owner = parent;
    }

    @Override
    public final void previewExamination(Examination examination) {
        URL u = getClass().getResource("/examinations302/res/card025.udx");
        PreviewManagerDialog pmd = new PreviewManagerDialog(owner, u);
        ReportHelper.configurePreviewSmall(pmd);
        // Fields are filled after the dialog is configured and before start(), so the data is in
        // place when start runs.
        fillCardFields(pmd, examination);
        pmd.start();
    }

    @Override
    public final void printExamination(Examination examination, String printer) {
        URL u = getClass().getResource("/examinations302/res/card025.udx");
        PrepareData pmd = new SimplePrint(u);
        // A null printer leaves SimplePrint's own printer choice unchanged.
        if (printer != null) {
            ((SimplePrint)pmd).setDefaultPrinter(printer);
        }
        fillCardFields(pmd, examination);
        ((SimplePrint)pmd).printAllPage();
    }

    private static void fillCardFields(PrepareData pmd, Examination examination) {
        // Dynamic fields are cleared before any set call, so the report holds only this
        // examination's values.
        pmd.clearDynamicFields();
        Person person = examination.getPerson();
        ReportHelper.setOptionalPrepText(pmd, "HOSPITAL", ExaminationDao.getAnyDataText("CORPORATE_NAME"));
        ReportHelper.setOptionalPrepText(pmd, "HOSPITAL_ADRESS", ReportHelper.getRegionAddress());
        ReportHelper.setOptionalPrepText(pmd, "NUMBER", examination.getNumberSt());
        ReportHelper.setDateParts(pmd, "DATE_GIVE_", examination.getDateIssued(), true);
        pmd.setText("NAME", ExaminationUtils2.getFullName(person.getSurname(), person.getName(), person.getPatronymic()));
        ReportHelper.setDateParts(pmd, "DATE_BIRTH_", person.getDateBirth(), true);
        ReportHelper.setOptionalPrepText(pmd, "REGION", person.getRegion());
        ReportHelper.setOptionalPrepText(pmd, "DISTRICT", person.getDistrict());
        ReportHelper.setOptionalPrepText(pmd, "VILLAGE", person.getVillage());
        ReportHelper.setOptionalPrepText(pmd, "STREET", person.getStreet());
        ReportHelper.setOptionalPrepText(pmd, "HOUSE", person.getHouse());
        ReportHelper.setOptionalPrepText(pmd, "FLAT", person.getFlat());
        ReportHelper.setOptionalPrepText(pmd, "TEL", person.getPhone());
        ReportHelper.setOptionalPrepText(pmd, "POLIS_NUM", person.getPolis());
        ReportHelper.setOptionalPrepText(pmd, "DOC", "паспорт");
        ReportHelper.setOptionalPrepText(pmd, "PASSPORT_SER", person.getPassportSer());
        ReportHelper.setOptionalPrepText(pmd, "PASSPORT_NUM", person.getPassportNum());

        // getSex() must be non-null. A value of 0 makes the MALE line visible, and any other
        // value, such as 1, makes the FEMALE line visible.
        if (person.getSex().intValue() == 0)
            pmd.setLineVisible("MALE", true);
        else
            pmd.setLineVisible("FEMALE", true);

        // Boolean.parseBoolean is true only for "true" in any letter case. So "TRUE" adds the
        // organization line, while "yes", "1" or a missing setting (default "false") leave it off.
        boolean printOrg = Boolean.parseBoolean(ExaminationDao.getAnyDataTextOrDefault("PRINT_ORGANIZATION", "false"));
        // печатаем организацию
        if (printOrg) {
            Company company =  examination.getRegisterExaminations().getCompany();
            ReportHelper.setOptionalPrepText(pmd, "WORKPLACE", "<html>Организация: <i>" + company.getCompanyName() + "</i></html>");
        }
    }
}
