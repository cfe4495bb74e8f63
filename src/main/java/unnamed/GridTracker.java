/*
 * Records which cells of a 3×3 grid are occupied and finds free cells, keeping one map per grid
 * row keyed by column. Both searches walk the cells column by column, top to bottom, so the first
 * free cell in the leftmost column is returned.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import ru.medsoftpro.util.ToupleTwo;

final class GridTracker
{
	private Map<Integer, Boolean> usedFirst  = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> usedSecond = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> usedThird	 = new HashMap<Integer, Boolean>();
	
	
	
	/**
	 * All nine cells are pre-filled with false, so isUsed returns a non-null value for every
	 * column and row from 1 to 3.
	 */
	public GridTracker() 
	{
		usedFirst.put(1, false);
		usedFirst.put(2, false);
		usedFirst.put(3, false);
		
		usedSecond.put(1, false);
		usedSecond.put(2, false);
		usedSecond.put(3, false);
		
		usedThird.put(1, false);
		usedThird.put(2, false);
		usedThird.put(3, false);
	}
	
	
	
	public ToupleTwo<Integer, Integer> nextFree()
	{
		for (int slot = 1; slot <= 9; slot++) 
		{
			final ToupleTwo<Integer, Integer> pos = slotPosition(slot);
			
			if (!isUsed(pos.first, pos.second)) {
				return pos;
			} 
		}

		return null;
	}
	
	
	/**
	 * Returns the upper cell of the first free vertical pair; with (1, 1) used it checks (1, 2)
	 * and (1, 3), and returns (1, 2) if both are free.
	 */
	public ToupleTwo<Integer, Integer> nextFreeAdjacent()
	{
		for (int slot = 1; slot <= 9; slot++) 
		{
			// Row-3 cells have no cell below them, so skipping them keeps second + 1 within 1–3
			// and isUsed never returns null here.
			if (slot == 3 || slot == 6 || slot == 9) {
				continue;
			}

			final ToupleTwo<Integer, Integer> first = slotPosition(slot);
			if (
					  isUsed(first.first, first.second) ||
					  isUsed(first.first, first.second + 1)
			) {
						continue;
			}

			return first; 
		}

		return null;
	}
	
	
	/**
	 * Maps slots 1–9 to (column, row): slots 1–3 go to column 1, 4–6 to column 2 and 7–9 to column
	 * 3, so slot 5 becomes (2, 2).
	 */
	private static ToupleTwo<Integer, Integer> slotPosition(final int slot)
	{
		final ToupleTwo<Integer, Integer> pos;

		if (slot <= 3)                    { pos = new ToupleTwo<Integer, Integer>(1, slot); }
		else if (slot > 3 && slot <= 6) { pos = new ToupleTwo<Integer, Integer>(2, slot - 3); }
		else                            { pos = new ToupleTwo<Integer, Integer>(3, slot - 6); }
		
		return pos; 
	}
	
	

	/**
	 * Rows outside 1–3 are ignored, and nothing in this class sets a cell back to free.
	 */
	public void markUsed(final int x, final int y)
	{
		switch(y)
		{
			case 1: {
				usedFirst.put(x, true);
				break;
			}
			case 2: {
				usedSecond.put(x, true);
				break;
			}
			case 3: { 
				usedThird.put(x, true); 
				break;
			}
		}
	}

	
	
	private Boolean isUsed(final int x, final int y)
	{
		Boolean used;
		
		switch(y)
		{
			case 1: used = usedFirst.get(x);  break;
			case 2: used = usedSecond.get(x); break;
			case 3: used = usedThird.get(x);  break;
			default: used = null;
		}

		return used;
	}
}
