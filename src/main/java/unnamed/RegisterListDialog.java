/*
 * Loads the register of examinations with the given id through ExaminationDao. It then prepares a
 * PreviewManagerDialog over the list.udx template with normal scale, an 1100 by 550 tuning frame,
 * and buttons for PDF export and print parameters. It sets these up itself instead of calling
 * ExaminationDao.configurePreview.
 */
package unnamed;

import examinations302.entities.Examination;
import examinations302.entities.RegisterExaminations;

import java.net.URL;
import java.util.Comparator;

import javax.swing.JFrame;

import ru.medsoftpro.report.PreviewManagerDialog;
import ru.medsoftpro.util.SUtil;

public final class RegisterListDialog {
    public final PreviewManagerDialog preview;
    public final RegisterExaminations registerExaminations;
    public RegisterListDialog(JFrame frame, Integer idRegisterExamination) {
        registerExaminations = ExaminationDao.findRegisterExaminationsById(idRegisterExamination);
        String resource= "/examinations302/res/list.udx";
        URL res= getClass().getResource(resource);
        preview = new PreviewManagerDialog(frame, res);
        preview.setNormScale();
        preview.getFrameTuning().setSize(1100, 550);
        preview.showBtnExportPdf(null);
        preview.showBtnPrintParam();
        SUtil.setCenter(preview.getFrameTuning());
    }
    /**
     * Orders examinations by their person's surname, ignoring case. Both arguments must be
     * Examination instances with a person and a non-null surname, or compare throws. As an inner
     * class it needs an enclosing RegisterListDialog instance.
     */
    public final class SurnameComparator implements Comparator {
        @Override
        public final int compare(Object d1, Object d2) {
                return ((Examination) d1).getPerson().getSurname().compareToIgnoreCase(((Examination) d2).getPerson().getSurname());
        }
    }
    public static String nullToEmpty(String Text) {
        if (Text == null){ return ""; } else { return Text; }
    }
}
