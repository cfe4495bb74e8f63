/*
 * Shows, in a modal read-only text area, the diseases linked to all harmful factors of one
 * examination, with each distinct line listed once. fillList walks the examination's factors and
 * skips entries that have no factor. For each remaining factor it formats every linked disease as
 * an optional diagnosis code followed by the disease name. A line is appended only if an identical
 * whole line is not already in the text. The finished text goes into the text area, which is then
 * scrolled to its start.
 */
package unnamed;

import examinations302.entities.Disorders;
import examinations302.entities.Examination;
import examinations302.entities.ExaminationFactor;
import examinations302.entities.FactorDisease;

/**
 * Просмотр доп. мед. противопоказаний
 */
public final class ContraindicationsDialog extends javax.swing.JDialog {
	
	public ContraindicationsDialog(java.awt.Frame parent) {
		super(parent, true);
		
		initComponents();
		setLocationRelativeTo(parent);
		
		// Works with setLineWrap(true) from initComponents, so long disease names break between
		// words rather than in the middle of a word.
		textArea.setWrapStyleWord(true);
	}

	/** Заполняет список заболеваниями всех вредных факторов обследования, без повторов */
	public void fillList(Examination exam) {
		StringBuilder text = new StringBuilder();
		for (ExaminationFactor ef : exam.getFactors()) {
			// A factor entry with no linked factor adds nothing to the list instead of failing.
			if (ef.getFactor() == null) continue;
			for (FactorDisease fd : ef.getFactor().getListFactorDiasese()) {
				Disorders d = fd.getDisease();
				// Example: code "J45" with name "Asthma" gives "J45 Asthma\n"; a null code gives
				// just "Asthma\n".
				String line = (d.getCodeDiagnosis() == null ? "" : d.getCodeDiagnosis() + " ") + d.getDisease() + "\n";
				// Putting a newline in front of both the accumulated text and the candidate makes
				// only whole lines match. With text "X J45 Asthma\n", the candidate "J45 Asthma\n"
				// alone would be found inside it. Searching "\nX J45 Asthma\n" for "\nJ45
				// Asthma\n" finds nothing, so the line is appended. An empty text never matches,
				// so the first line is always added.
				if (("\n" + text).indexOf("\n" + line) < 0) text.append(line);
			}
		}
		textArea.setText(text.toString());
		// Moves the caret to the start, so the scroll pane shows the first line rather than
		// wherever setText left the caret.
		textArea.setCaretPosition(0);
	}
	
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {
		panel = new javax.swing.JPanel();
		scrollPane = new javax.swing.JScrollPane();
		textArea = new javax.swing.JTextArea();
		titleLabel = new javax.swing.JLabel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		textArea.setEditable(false);
		textArea.setColumns(20);
		textArea.setFont(new java.awt.Font("Tahoma", 0, 12));
		textArea.setLineWrap(true);
		textArea.setRows(5);
		scrollPane.setViewportView(textArea);

		titleLabel.setFont(new java.awt.Font("Tahoma", 0, 14));
		titleLabel.setText("Дополнительные медицинские противопоказания ");

		javax.swing.GroupLayout panelLayout = new javax.swing.GroupLayout(panel);
		panel.setLayout(panelLayout);
		panelLayout.setHorizontalGroup(
			panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
					.addComponent(scrollPane)
					.addGroup(panelLayout.createSequentialGroup()
						.addComponent(titleLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 564, javax.swing.GroupLayout.PREFERRED_SIZE)
						.addGap(0, 4, Short.MAX_VALUE)))
				.addContainerGap())
		);
		panelLayout.setVerticalGroup(
			panelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(panelLayout.createSequentialGroup()
				.addGap(5, 5, 5)
				.addComponent(titleLabel)
				
				.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(scrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
				.addContainerGap())
		);

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addComponent(panel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addComponent(panel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
				.addGap(0, 0, Short.MAX_VALUE))
		);

		pack();
	}// </editor-fold>//GEN-END:initComponents
	
	// <editor-fold defaultstate="collapsed" desc="Variables declaration">//GEN-BEGIN:variables
	private javax.swing.JPanel panel;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JLabel titleLabel;
	javax.swing.JTextArea textArea;
	// End of variables declaration//GEN-END:variables
	
}
