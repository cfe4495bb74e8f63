package unnamed;

import examinations302.entities.Hospital;

import java.util.ArrayList;
import java.util.List;

import javax.swing.ComboBoxModel;
import javax.swing.event.ListDataListener;

import ru.medsoftpro.util.table.TableRow;

/**
 * модель для выпадающего списка медучреждений
 */
final class HospitalComboModel implements ComboBoxModel {

	/**
	 * инициализирует список медучреждений
	 */
	public HospitalComboModel() {
		// Hospitals are read once here. No list data listeners are kept, so neither later changes
		// nor selection changes are announced to the combo box.
		for (final TableRow row : ExaminationDao.findHospitals()) {
			this.hospitals.add((Hospital) row);
		}
	}

	/**
	 * устанавливает выбранный элемент
	 * @param o - выбранный объект
	 */
	@Override
	public void setSelectedItem(Object o) {
		// Anything other than a Hospital or null fails the cast.
		this.selectedHospital = (Hospital) o;
	}

	/**
	 * возвращает выбранный объект
	 * @return весь объект, а не название его значения
	 */
	@Override
	public Object getSelectedItem() {
		return this.selectedHospital;
	}

	@Override
	public int getSize() {
		return this.hospitals.size();
	}

	@Override
	public Object getElementAt(int ix) {
		return this.hospitals.get(ix);
	}

	/**
	 * дополняет интерфейс - заглушкой
	 */
	@Override
	public void addListDataListener(ListDataListener l) {}

	/**
	 * дополняет интерфейс - заглушкой
	 */
	@Override
	public void removeListDataListener(ListDataListener l) {}

	private final List<Hospital> hospitals = new ArrayList<>();
	private Hospital selectedHospital;
}
