/*
 * Fills and shows, or prints, the whole examination passport from one Examination in a single
 * passport.udx template. It brings together the harmful factors, the diagnostic study rows, the
 * specialists' conclusions, the organisation header, the person's identity and address, the
 * employer details, and the health group, pathologist, result and conclusion. previewExamination
 * fills a frame-owned preview dialog and then starts it. printExamination fills a SimplePrint,
 * optionally aimed at a named printer, and then prints all pages. Both share fillReport through
 * the PrepareData type. Within fillReport each group of rows is built as parallel lists, one per
 * template column, sorted first by name.
 */
package unnamed;

import examinations302.entities.Company;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.Person;
import examinations302.entities.PersonSpec;
import examinations302.entities.PersonStudy;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;

import ru.medsoftpro.report.PrepareData;
import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.report.SimplePrint;

public final class PassportPrinter implements ExamTableUtil.ExamPrinter {
    /**
     * Owner of the preview dialog. Only previewExamination uses it; direct printing never does.
     */
    private final JFrame frame;

    public PassportPrinter(JFrame parent) {
        frame = parent;
    }

    @Override
    public final void previewExamination(Examination _tableExam) {
        // getResource yields null if the template is absent; the URL is used without a check.
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport.udx");
        {   // show Preview Dialog
            PreviewManagerDialog previewManager;
            // Configuration and filling both happen before start, so the dialog shows a finished
            // report.
            ReportHelper.configurePreviewSmall(previewManager = new PreviewManagerDialog(frame, passportTemplateURL));
            fillReport(previewManager, _tableExam);
            previewManager.start();
        }
    }

    @Override
    public final void printExamination(Examination _tableExam, String printerName) {
        URL passportTemplateURL = this.getClass().getResource("/examinations302/res/passport.udx");
        SimplePrint previewManager = new SimplePrint(passportTemplateURL);
        // When printerName is null, the printer that SimplePrint picks by itself is kept.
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
        // Clearing comes before any list or text field is set.
        previewManager.clearDynamicFields();
        // данные по факторам
        List<String> factorList = new ArrayList<>();
        for (ExaminationFactor effs : _tableExam.getFactors()) {
            // Factor links without a factor are skipped, so the FACTOR list can be shorter than
            // getFactors(). Each kept entry is one HTML line with its id in bold, followed by its
            // description.
            if (effs.getFactor() != null) {
                String strName = "<html><b>" + effs.getFactor().getFactorId() + "</b> " + effs.getFactor().getFactorDescriptHtml() + "</html>";
                factorList.add(strName);
            }
        }
        previewManager.setTextList("FACTOR", factorList);

        // данные по диагностическим исследованиям
        List<String> studyNameList = new ArrayList<>();
        List<String> studyTypeResultList = new ArrayList<>();
        List<String> studyDateList = new ArrayList<>();
        List<String> studyResultList = new ArrayList<>();
        List<PersonStudy> studyList = _tableExam.getListPersonStudy();
        // Collections.sort reorders the returned study list itself, by name, and the four study
        // lists follow that order.
        Collections.sort(studyList, new ReportHelper.StudyNameComparator());
        for (PersonStudy personStudy : studyList) {
            // A null optional flag is read as false; optional studies are marked with "*".
            if (personStudy.getOptional() != null && personStudy.getOptional()) {
                studyNameList.add("*" + personStudy.getStudyName());
            } else {
                studyNameList.add(personStudy.getStudyName());
            }
            if (personStudy.getDateResult() != null) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                studyDateList.add(df.format(personStudy.getDateResult()));
            } else {
                studyDateList.add("");
            }

            String resultValue;
            // A null result value becomes "", keeping one result entry per study, in line with the
            // names and dates.
            if (personStudy.getResultValue() != null) {
                resultValue = personStudy.getResultValue();
                studyResultList.add(resultValue);
            } else {
                resultValue = "";
                studyResultList.add(resultValue);
            }
        }

        // Each list feeds the template column of that name.
        previewManager.setTextList("STUDY_NAME", studyNameList);
        previewManager.setTextList("STUDY_RESULT", studyResultList);
        previewManager.setTextList("STUDY_DATE", studyDateList);
        previewManager.setTextList("STUDY_TYPE", studyTypeResultList);

        // данные по специалистам
        List<String> specNameList = new ArrayList<>();
        List<String> specTypeResultList = new ArrayList<>();
        List<String> specDateList = new ArrayList<>();
        List<String> specResultList = new ArrayList<>();
        List<PersonSpec> specList = _tableExam.getListPersonSpec();
        // Specialists are sorted by name, in place, before their rows are built.
        Collections.sort(specList, new ReportHelper.SpecNameComparator());
        for (PersonSpec personSpec : specList) {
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

            // MEDIUM date style in the default locale; a null date leaves the cell empty so the
            // rows stay aligned.
            if (personSpec.getDateResult() != null) {
                DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
                specDateList.add(df.format(personSpec.getDateResult()));
            } else {
                specDateList.add("");
            }

            // Every specialist gets exactly one diagnosis entry, matching the name and date lists
            // row for row.
            specResultList.add(ReportHelper.getDiagnosisText(personSpec));
        }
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

        // getPerson() and getRegisterExaminations().getCompany() are used without null checks and
        // must not be null.
        Person person = _tableExam.getPerson();
        ReportHelper.setOptionalPrepText(previewManager, "SURNAME", person.getSurname());
        ReportHelper.setOptionalPrepText(previewManager, "NAME", person.getName());
        ReportHelper.setOptionalPrepText(previewManager, "PATRONYMIC", person.getPatronymic());
        previewManager.setText("SEX", ReportHelper.getGenderShort(person.getSex()));
        ReportHelper.setDateParts(previewManager, "BIRTH_DATE_", person.getDateBirth(), true);
        ReportHelper.setOptionalPrepText(previewManager, "SER", person.getPassportSer());
        ReportHelper.setOptionalPrepText(previewManager, "NUM", person.getPassportNum());
        ReportHelper.setPrepDateField(previewManager, "PASSPORT_DATE_GIVE", person.getPasportDateGive());

        // адрес собирается из непустых частей через запятую
        StringBuilder address = new StringBuilder();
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
        // Each non-blank part carries a trailing ", ". trim and the comma check remove it from the
        // last part, e.g. "R, д.5, " becomes "R, д.5". With no parts the field is "".
        String strAddress = address.toString().trim();
        if (strAddress.endsWith(",")) {
            strAddress = strAddress.substring(0, strAddress.length() - 1);
        }
        previewManager.setText("ADRESS", strAddress);
        ReportHelper.setOptionalPrepText(previewManager, "TEL", person.getPhone());

        // Employer details come from the company of the examination's register.
        Company company = _tableExam.getRegisterExaminations().getCompany();
        ReportHelper.setOptionalPrepText(previewManager, "JOB", company.getCompanyName());
        ReportHelper.setOptionalPrepText(previewManager, "OKVED", company.getOkved());
        ReportHelper.setOptionalPrepText(previewManager, "OWNERSHIP", company.getOwnership());
        ReportHelper.setOptionalPrepText(previewManager, "POLIS", person.getPolis());
        ReportHelper.setOptionalPrepText(previewManager, "SUBDIVISION", _tableExam.getSubdivision());
        ReportHelper.setOptionalPrepText(previewManager, "PROFESSION", _tableExam.getProfession());
        // The health group label here comes from ReportHelper.getStatusLabel, not from a switch in
        // this class.
        previewManager.setText("HELTH_GROUP", ReportHelper.getStatusLabel(_tableExam.getHelthGroup()));
        ReportHelper.setOptionalPrepText(previewManager, "PROFPATOLOG", _tableExam.getProfpatolog());
        ReportHelper.setResultLine(previewManager, _tableExam.getExamResult());
        ReportHelper.setOptionalPrepText(previewManager, "RECOMEND", ReportHelper.getConclusionText(_tableExam));
    }
}
