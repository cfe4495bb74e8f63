/*
 * Records which of six slots, arranged as three columns by two rows, are occupied, and returns the
 * first free one by scanning column by column from the top.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import ru.medsoftpro.util.ToupleTwo;

final class SlotTracker
{
	private Map<Integer, Boolean> usedFirst  = new HashMap<Integer, Boolean>();
	private Map<Integer, Boolean> usedSecond = new HashMap<Integer, Boolean>();

	
	
	/**
	 * Pre-fills all six slots as free, so lookups for columns 1–3 in rows 1–2 find a value.
	 */
	public SlotTracker() 
	{
		usedFirst.put(1, false);
		usedFirst.put(2, false);
		usedFirst.put(3, false);
		
		usedSecond.put(1, false);
		usedSecond.put(2, false);
		usedSecond.put(3, false);
	}
	
	
	public ToupleTwo<Integer, Integer> nextFree()
	{
		for(int slot = 1; slot <= 6; slot++) 
		{
			final ToupleTwo<Integer, Integer> pos;
			
			// Maps slots 1–6 to (column, row): slot 3 becomes (2, 1) and slot 6 becomes (3, 2).
			if (slot <= 2)                   { pos = new ToupleTwo<Integer, Integer>(1, slot); }
			else if (slot > 2 && slot <= 4) { pos = new ToupleTwo<Integer, Integer>(2, slot - 2); }
			else                             { pos = new ToupleTwo<Integer, Integer>(3, slot - 4); }
			
			final int x = pos.first;
			final int y = pos.second;
			
			final Boolean used;
			
			switch(y)
			{
				case 1: used = usedFirst.get(x);  break;
				case 2: used = usedSecond.get(x); break;
				default: used = null;
			}
			
			if (!used) {
				return pos;
			} 
		}
		
		return null;
	}
	
	
	/**
	 * Rows other than 1 and 2 are ignored, and this class has no way to free a slot again.
	 */
	public void markUsed(final int x, final int y)
	{
		switch(y)
		{
			case 1: usedFirst.put(x, true);  break;
			case 2: usedSecond.put(x, true); break;
		}
	}
}
