/*
 * Chooses an editing dialog for a single study by its name and shows it prefilled with the study's
 * stored panel text and date. It copies the panel text, result text and date back into the study
 * only when the dialog reports completion. The public saved flag tells the caller whether the
 * study changed, and this code only ever sets it to true.
 */
package unnamed;

import examinations302.entities.PersonStudy;

import java.util.Date;

import javax.swing.JFrame;

public final class PersonStudyDialogHandler {

  public boolean saved;
  
  public final PersonStudy personStudy;
  
  public final JFrame parent;
  
  public PersonStudyDialogHandler(JFrame parent, PersonStudy personStudy) {
    this.personStudy = personStudy;
    this.parent = parent;
  }
  
  /**
   * Studies with a dialog of their own go through runDialog; any other study gets the plain
   * result dialog, which saves the study itself.
   */
  public void openDialog() {
    // Names are compared exactly, case included, after trimming; only the body mass study matches
    // by substring.
    final String name = personStudy.getStudyName().trim();
    final ExamTableUtil.ResultDialog dialog;
    if (name.equals("измерение артериального давления")) {
      dialog = new PressureDialog(parent);
    } else if (name.equals("глюкоза крови") || name.equals("холестерин крови")) {
      dialog = new GlucoseDialog(parent, "ммоль/л");
    } else if (name.equals("клинический анализ мочи")) {
      dialog = new UrineAnalysisDialog(parent);
    } else if (name.equals("относительный сердечно-сосудистый риск") || name.equals("абсолютный сердечно-сосудистый риск")) {
      dialog = new CardioRiskDialog(parent, personStudy.getExamination());
    } else if (name.contains("массы тела")) {
      dialog = new BodyMassDialog(parent);
    } else {
      // The fallback dialog works on the study itself, so only its saved flag is copied here.
      final BloodTestDialog dlg = new BloodTestDialog(parent);
      dlg.showStudy(personStudy);
      if (dlg.saved) {
        saved = true;
      }
      return;
    }
    // The capitalized study name becomes the dialog title.
    runDialog(new DialogLauncher(dialog, ExaminationUtils2.capitalize(name), personStudy.getResultValuePanel(), personStudy.getDateResult()));
  }
  
  public void runDialog(final DialogLauncher starter) {
    starter.show();
    // Results are read as soon as show returns, which needs the dialog to block until closed, as
    // the modal CardioRiskDialog does.
    if (starter.isConfirmed()) {
      personStudy.setResultValuePanel(starter.getResultPanel());
      personStudy.setResultValue(starter.getResultValue());
      personStudy.setDateResult(starter.getResultDate());
      saved = true;
    }
  }

  /**
   * Forwards the ResultDialog calls and keeps the setResult arguments until show is called.
   */
  public final class DialogLauncher {

    private final ExamTableUtil.ResultDialog dialog;
    private final String titleName;
    private final String panelString;
    private final Date date;

    public DialogLauncher(ExamTableUtil.ResultDialog dialog, String titleName, String panelString, Date date) {
      this.dialog = dialog;
      this.titleName = titleName;
      this.panelString = panelString;
      this.date = date;
    }

    public final void show() {
      dialog.setResult(panelString, date, titleName);
    }
    
    public final boolean isConfirmed() {
      return dialog.isCompleted();
    }
    
    public final String getResultValue() {
      return dialog.getResultText();
    }
    
    public final String getResultPanel() {
      return dialog.getNotes();
    }
    
    public final Date getResultDate() {
      return dialog.getDateResult();
    }
  }
}
