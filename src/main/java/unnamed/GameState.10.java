package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable
{
	public byte[][] codeGrid;
	
	private Image[] images;

	public GameScreen state;
	

	// Returns the cell at the given position when the grid is read row by row, or -1 if out of range
	public final byte getCell(byte index)
	{
		byte i = 0;
		
		// Rows may differ in length: with rows of 3 and 2 cells, index 4 is row 1, column 1.
		for(byte row = 0; row < this.codeGrid.length; row++)
		{
			for(byte col = 0; col < this.codeGrid[row].length; col++)
			{
				if(index == i)
				{
					return this.codeGrid[row][col];
				}
				
				i++;
			}
		}
		
		return -1;
	}
	
	/**
	 * Groups hold 8 single-title rows, then rows of 5, 6, 9, 8 and 8 titles, then 2 single-title
	 * rows; bound inner indexes per row.
	 */
	private static String[][][] getStringTable()
	{
		return new String[][][]{
			{
				{"赤色岚战"},//8个
				{"炼狱者之怒"},
				{"黄色的威胁"},
				{"灵鹿的狙击"},
				{"空中恶魔登场"},
				{"白骨女王降临"},
				{"逆袭!三重阻挠"},
				{"终极强者"}
			},
			{
				{"援助土地", "老猪的修行", "机敏的老猪", "以德报怨", "兼职药师"},
				{"破阵子", "八戒灭火", "仙翁与仙鹤", "猴入狼群", "粉红诱惑", "客串人墙"},
				{"先下手为强", "以德报德", "义兄的请托", "求助的仙翁", "阴魂不散", "狼来了", "在烈火中", "傀儡", "救场如救火"},
				{"驱猴再打狼", "愤怒的哪吒", "逐鹿", "八戒归来", "狼毛成针", "大小二圣", "除恶务尽", "崩山碎石"},
				{"顺藤摸瓜", "又打白骨精", "批发捆仙锁", "敌踪初现", "灭绝黄土怪", "生死时速", "千里追脏", "车轮战"}
			},
			{
				{"烈焰冲击"},
				{"天火绝杀"}
			}
		};
	}
}
