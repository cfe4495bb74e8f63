/*
 * Hands out places for blocks across a growing list of pages and converts each place from grid
 * coordinates to pixel offsets. allocate tries the pages in order and takes the first one with
 * room; when none has room, it creates a page, allocates there and appends it. The static level
 * values give the pixel offset of each column and row, and slot-sized blocks use their own row
 * offsets.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import ru.medsoftpro.util.ToupleThree;
import ru.medsoftpro.util.ToupleTwo;

public final class BlockAllocator
{
	private static int originY = 0;
	private static int yLevelTwo = 188;
	private static int yLevelTwoAlt = 282;			// Другой уровень двухквадратного
	private static int yLevelThree = 376;
	
	private static int originX = 0;
	private static int xLevelTwo = 270;
	private static int xLevelThree = 540;
	
	
	
	
	/**
	 * Starts with the one page added by the constructor and only grows; a page's index in this
	 * list is the page number that allocate returns.
	 */
	private List<AllocationPage> pages = new ArrayList<AllocationPage>();

	
	
	
	public BlockAllocator() 
	{
		pages.add(new AllocationPage());
	}
	
	
	
	
	/**
	 * Вернет (номер страницы, x, y) свободного места для блока;
	 * если на всех страницах места нет, добавляет новую страницу.
	 */
	public ToupleThree<Integer, Integer, Integer> allocate(final int blockSize)
	{
		int pageIndex;
		
		pageIndex = 0; 
		for(AllocationPage page: pages)
		{
			ToupleTwo<Integer, Integer> block;
			
			if ((block = page.allocate(blockSize)) != null) 
			{
				final ToupleTwo<Integer, Integer> pos = toPosition(blockSize, block.first, block.second);
				return new ToupleThree<Integer, Integer, Integer>(pageIndex, pos.first, pos.second);
			}
			
			// pageIndex counts the pages already tried, so after the loop it equals pages.size(),
			// which is the index the new page gets once appended; with two full pages it is 2.
			pageIndex++;
		}
		
		final AllocationPage page = new AllocationPage();
		final ToupleTwo<Integer, Integer> block = page.allocate(blockSize);
		pages.add( page );
		
		final ToupleTwo<Integer, Integer> pos = toPosition(blockSize, block.first, block.second);
		return new ToupleThree<Integer, Integer, Integer>(pageIndex, pos.first, pos.second);
	}
	
	
	/**
	 * Size 1 uses the slot row offsets, and sizes 0 and 2 use the grid row offsets, with size 2
	 * placed at its upper cell; size 1 at (2, 2) gives (270, 282), and size 0 at (3, 3) gives
	 * (540, 376).
	 */
	private ToupleTwo<Integer, Integer> toPosition(final int blockSize, final int xGrid, final int yGrid)
	{
		switch(blockSize)
		{
			case 0: return new ToupleTwo<Integer, Integer>(xOf(xGrid), yOf(yGrid));
			
			case 1: return new ToupleTwo<Integer, Integer>(xOf(xGrid), yOfAlt(yGrid));
			
			case 2: return new ToupleTwo<Integer, Integer>(xOf(xGrid), yOf(yGrid));
		}
		
		// Reached only for sizes other than 0, 1 or 2.
		return null;
	}
	
	
	
	private static int yOf(final int y)
	{
		int realY;
		
		switch(y)
		{
			case 1: realY = 0; break;
			case 2: realY = yLevelTwo; break;
			case 3: realY = yLevelThree; break;
			// Rows outside 1–3 fall back to 0, the same offset as row 1.
			default: realY = 0;
		}

		return realY;
	}
	
	
	private static int yOfAlt(final int y)
	{
		int realY;
		
		switch(y)
		{
			case 1: realY = 0; break;
			case 2: realY = yLevelTwoAlt; break;
			default: realY = 0;
		}

		return realY;
	}
	
	
	private static int xOf(final int x)
	{
		int realX;
		
		switch(x)
		{
			case 1: realX = 0; break;
			case 2: realX = xLevelTwo; break;
			case 3: realX = xLevelThree; break;
			default: realX = 0;
		}

		return realX;
	}
}
