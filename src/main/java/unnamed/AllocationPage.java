/*
 * Tracks which places on one page are taken by blocks of three sizes and hands out the first free
 * place for a requested size. Size 0 takes one cell of a 3×3 grid, size 1 takes one place of a
 * 3-column, 2-row slot layout, and size 2 takes two vertically adjacent grid cells. allocate asks
 * the matching tracker for a free position, then markSlots marks that place and each overlapping
 * place in both trackers, so the grid and the slot layout agree on what is taken.
 */
package unnamed;

import ru.medsoftpro.util.ToupleTwo;

/**
 * Моделирует страницу блоков
 */
final class AllocationPage
{
	private SlotTracker slotTracker = new SlotTracker();
	private GridTracker gridTracker = new GridTracker();
	
	
	
	/**
	 * Вернет пару чисел (x, y) обозначающую координаты блока или null, если места нет
	 */
	public ToupleTwo<Integer, Integer> allocate(final int blockSize)
	{
		ToupleTwo<Integer, Integer> block = null;
		
		
		// Sizes other than 0, 1 or 2 match no case, so block stays null and nothing is marked.
		switch(blockSize)
		{
			case 0: 
			{
				block = gridTracker.nextFree();
				if (block == null) {
					break;
				}
				
				markSlots(0, block.first, block.second);
				break;
			}
			
			
			case 1: 
			{
				block = slotTracker.nextFree();
				if (block == null) {
					break;
				}
				
				markSlots(1, block.first, block.second);
				break;
			}
			
			
			case 2: 
			{
				block = gridTracker.nextFreeAdjacent();
				if (block == null) {
					break;
				}
				
				markSlots(2, block.first, block.second);
				break;
			}
		}
		
		return block;
	}
	
	
	
	/**
	 * Rows overlap across the two layouts: grid row 2 spans both slot rows, grid row 1 only slot
	 * row 1, and grid row 3 only slot row 2. For example, a size-1 block at slot (3, 2) marks grid
	 * (3, 2), grid (3, 3) and slot (3, 2).
	 */
	private void markSlots(final int blockSize, final int x, final int y)
	{
		switch(blockSize)
		{
			case 0:
			{
				switch(y)
				{
					case 1: 
				    {
				    	gridTracker.markUsed(x, 1);
				    	slotTracker.markUsed(x, 1);
				    	break;
				    }
					
					case 2: 
					{
						gridTracker.markUsed(x, 2);
						
						slotTracker.markUsed(x, 1);
						slotTracker.markUsed(x, 2);
						break;
					}
					
					case 3: 
					{
						gridTracker.markUsed(x, 3);
						
						slotTracker.markUsed(x, 2);
						break;
					}
				}
				break;
			}
			
			
		    case 1:
		    {
		    	switch(y)
				{
					case 1: 
				    {
				    	gridTracker.markUsed(x, 1);
				    	gridTracker.markUsed(x, 2);
				    	
				    	slotTracker.markUsed(x, 1);
				    	break;
				    }
					
					case 2: 
					{
						gridTracker.markUsed(x, 2);
						gridTracker.markUsed(x, 3);
						
						slotTracker.markUsed(x, 2);
						break;
					}
		    	}
				break;
		    }
		    
		    
		    case 2:
		    {
		    	switch(y)
				{
					case 1: 
				    {
				    	gridTracker.markUsed(x, 1);
				    	gridTracker.markUsed(x, 2);
				    	
				    	slotTracker.markUsed(x, 1);
				    	slotTracker.markUsed(x, 2);
				    	break;
				    }
					
					case 2: 
					{
						gridTracker.markUsed(x, 2);
						gridTracker.markUsed(x, 3);
						
						slotTracker.markUsed(x, 1);
						slotTracker.markUsed(x, 2);
						break;
					}
		    	}
				break;
		    }
		}
	}
}
