/*
 * Fills and shows, or prints, the first part of an examination passport from one Examination,
 * using the passport_part1.udx template found on the classpath. previewExamination and
 * printExamination differ only in the report object they build: a preview dialog owned by the
 * frame, or a SimplePrint aimed at a chosen printer. Both hand that object, as a PrepareData, to
 * fillReport, and only then call start or printAllPage. fillReport writes the harmful factors, the
 * specialists' conclusions, the organisation header, the person's identity and address, and the
 * employer details into named template fields.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

public final class PassportPart1Printer implements ExamTableUtil.ExamPrinter {
    /**
     * Owner window for the preview dialog; printExamination never reads it.
     */
    private final JFrame frame;

    public PassportPart1Printer(JFrame parent) {
        frame = parent;
    }

    @Override
    public final void previewExamination(Examination _tableExam) {
        // Class.getResource returns null when the template is not on the classpath; the URL is
        // passed on as is.
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport_part1.udx");
        {   // show Preview Dialog
            PreviewManagerDialog previewManager;
            // The preview is configured and filled before start is called, so the dialog opens
            // with every field already set.
            ReportHelper.configurePreviewSmall(previewManager = new PreviewManagerDialog(frame, passportTemplateURL));
            fillReport(previewManager, _tableExam);
            previewManager.start();
        }
    }

    @Override
    public final void printExamination(Examination _tableExam, String printerName) {
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport_part1.udx");
        SimplePrint previewManager = new SimplePrint(passportTemplateURL);
        // With a null printerName, setDefaultPrinter is not called and SimplePrint keeps its own
        // choice of printer.
        if (printerName != null) {
            previewManager.setDefaultPrinter(printerName);
        }
        fillReport(previewManager, _tableExam);
        previewManager.printAllPage();
    }

    /**
     * блок с заполнением
     */
    private void fillReport(final PrepareData previewManager, Examination _tableExam) {
        // Clearing comes first, before any list or text field is set on the manager.
        previewManager.clearDynamicFields();
        // данные по факторам
        List<String> factorList = new ArrayList<>();
        // Each factor becomes one HTML line with its id in bold, e.g. id "1.2" gives
        // "<html><b>1.2</b> " plus the description. getFactor() is dereferenced here with no null
        // check, so each ExaminationFactor must carry a factor.
        for (ExaminationFactor effs : _tableExam.getFactors()) {
            String strName = "<html><b>" + effs.getFactor().getFactorId() + "</b> " + effs.getFactor().getFactorDescriptHtml() + "</html>";
            factorList.add(strName);
        }
        previewManager.setTextList("FACTOR", factorList);

        // данные по специалистам
        List<String> specNameList = new ArrayList<>();
        List<String> specTypeResultList = new ArrayList<>();
        List<String> specDateList = new ArrayList<>();
        List<String> specResultList = new ArrayList<>();
        List<PersonSpec> specList = _tableExam.getListPersonSpec();
        // Collections.sort reorders the returned list itself, by specialist name, so every row
        // list built below follows that order.
        Collections.sort(specList, new ReportHelper.SpecNameComparator());
        for (PersonSpec personSpec : specList) {
            // getOptional is a Boolean; null counts as not optional. Optional specialists are
            // marked with a leading "*".
            if (personSpec.getOptional() != null && personSpec.getOptional()) {
                specNameList.add("*" + personSpec.getSpecName());
            } else {
                specNameList.add(personSpec.getSpecName());
            }

            String resultValue;
            // Types 0, 1 and 2 map to the fit, unfit and no-conclusion labels. A null
            // type adds "".
            if (personSpec.getResultType() != null) {
                switch (personSpec.getResultType()) {
                    case 0:
                        resultValue = ExaminationUtils2.FIT.stringValue;
                        specTypeResultList.add(resultValue);
                        break;
                    case 1:
                        resultValue = ExaminationUtils2.UNFIT.stringValue;
                        specTypeResultList.add(resultValue);
                        break;
                    case 2:
                        resultValue = ExaminationUtils2.DATA_MISSING.stringValue;
                        specTypeResultList.add(resultValue);
                        break;
                }
            } else {
                specTypeResultList.add("");
            }

            // The name, result and date lists each gain exactly one entry per specialist, so their
            // rows line up.
            specResultList.add(ReportHelper.getDiagnosisText(personSpec));

            if (personSpec.getDateResult() != null) {
                // MEDIUM style in the default locale; a missing date becomes an empty cell so the
                // rows stay aligned.
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                specDateList.add(df.format(personSpec.getDateResult()));
            } else {
                specDateList.add("");
            }
        }
        // Each list fills the template column whose name is given here.
        previewManager.setTextList("SPEC_NAME", specNameList);
        previewManager.setTextList("SPEC_RESULT", specResultList);
        previewManager.setTextList("SPEC_DATE", specDateList);
        previewManager.setTextList("SPEC_TYPE", specTypeResultList);

        // блок с названием и адресом организации
        previewManager.setText("HOSPITAL", ReportHelper.getFullAddress());
        previewManager.setText("OGRN", ExaminationDao.getAnyDataTextOrDefault("OGRN", ""));

        // блок заголовка
        ReportHelper.setOptionalPrepText(previewManager, "NUMBER", _tableExam.getNumberSt());

        // блок с датой
        ReportHelper.setDateParts(previewManager, "ISSUED_DATE_", _tableExam.getDateIssued(), false);

        // getPerson() and, further down, getRegisterExaminations().getCompany() are dereferenced
        // without checks, so both must be non-null.
        Person person = _tableExam.getPerson();
        ReportHelper.setOptionalPrepText(previewManager, "SURNAME", person.getSurname());
        ReportHelper.setOptionalPrepText(previewManager, "NAME", person.getName());
        ReportHelper.setOptionalPrepText(previewManager, "PATRONYMIC", person.getPatronymic());
        previewManager.setText("SEX", ReportHelper.getGenderShort(person.getSex()));
        ReportHelper.setDateParts(previewManager, "BIRTH_DATE_", person.getDateBirth(), true);
        ReportHelper.setOptionalPrepText(previewManager, "SER", person.getPassportSer());
        ReportHelper.setOptionalPrepText(previewManager, "NUM", person.getPassportNum());
        ReportHelper.setPrepDateField(previewManager, "PASSPORT_DATE_GIVE", person.getPasportDateGive());

        // адрес собирается из частей через запятую
        StringBuilder address = new StringBuilder();
        // Null and empty parts are skipped.
        if (!ExaminationUtils2.isBlankObject(person.getRegion())) {
            address.append(person.getRegion()).append(", ");
        }
        if (!ExaminationUtils2.isBlankObject(person.getDistrict())) {
            address.append(person.getDistrict()).append(", ");
        }
        if (!ExaminationUtils2.isBlankObject(person.getVillage())) {
            address.append(person.getVillage()).append(", ");
        }
        if (!ExaminationUtils2.isBlankObject(person.getStreet())) {
            address.append(person.getStreet()).append(", ");
        }
        if (!ExaminationUtils2.isBlankObject(person.getHouse())) {
            address.append("д.").append(person.getHouse()).append(", ");
        }
        if (!ExaminationUtils2.isBlankObject(person.getFlat())) {
            address.append("кв.").append(person.getFlat()).append(", ");
        }
        // Every part ends in ", ", so trim drops the last space and the check below drops the last
        // comma. Region "R" and house "5" give "R, д.5, ", then "R, д.5,", then "R, д.5". With no
        // parts the result is "".
        String strAddress = address.toString().trim();
        if (strAddress.endsWith(",")) {
            strAddress = strAddress.substring(0, strAddress.length() - 1);
        }
        previewManager.setText("ADRESS", strAddress);
        ReportHelper.setOptionalPrepText(previewManager, "TEL", person.getPhone());

        // Employer fields come from the company of the register the examination belongs to.
        Company company = _tableExam.getRegisterExaminations().getCompany();
        ReportHelper.setOptionalPrepText(previewManager, "JOB", company.getCompanyName());
        ReportHelper.setOptionalPrepText(previewManager, "OKVED", company.getOkved());
        ReportHelper.setOptionalPrepText(previewManager, "OWNERSHIP", company.getOwnership());
        ReportHelper.setOptionalPrepText(previewManager, "POLIS", person.getPolis());
        ReportHelper.setOptionalPrepText(previewManager, "SUBDIVISION", _tableExam.getSubdivision());
        ReportHelper.setOptionalPrepText(previewManager, "PROFESSION", _tableExam.getProfession());
    }
}
