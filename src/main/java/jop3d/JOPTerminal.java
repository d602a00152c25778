/*
 * Keeps a text input line and a log console and draws them into an offscreen canvas. keyPress and
 * delete edit currentString, execute logs the line and remembers it, and log appends to console
 * and standard output. mode chooses hidden, a single input strip, or the full panel showing the
 * last ten log lines.
 */
package jop3d;

public class JOPTerminal extends JOPCanvas
{
	public static final int MODE_HIDDEN = 0;
	public static final int MODE_TERMINAL = 1;
	public static final int MODE_CONSOLE = 2;
	
	public int mode = MODE_HIDDEN;
	
	public String currentString = "";
	public String lastString;
	
	public String[] console = new String[0];
	
	public JOPTerminal()
	{
		super(0, 0, p.width - 10, 132, "terminal");
		name = "terminal";
	}
	
	public void keyPress(char c)
	{
		currentString += c;
	}
	
	public void delete()
	{
		if (currentString.length() == 0)
			return;
		
		currentString = currentString.substring(0, currentString.length() - 1);
	}
	
	public void log(String in)
	{
		console = (String[])p.append(console, in);
		p.println(in);
	}
	
	public void execute()
	{
		// An empty line recalls the previous command
		if (currentString.equals(""))
		{
			// The recalled command is put back for editing, not logged.
			if (lastString != null)
				currentString = lastString;
			return;
		}
			
		// Logging with a "> " prefix is all execute does; the line is saved in lastString and then
		// cleared.
		log("> " + currentString);
		
		lastString = currentString;
		currentString = "";
	}
	
	public void dump()
	{	
		p.saveStrings("Console Dump " + JOPUtil.timeStamp(), console);
	}
	
	public void render()
	{
		if (mode == MODE_HIDDEN)
			return;
		
		graphics.beginDraw();
		
		graphics.fill(200);
		graphics.rect(0, 0, graphics.width, graphics.height);
			
		graphics.fill(100);
		graphics.rect(0, graphics.height - 14, graphics.width - 1, 13);
		
		graphics.fill(255);
		graphics.text(currentString, 10, graphics.height - 2);
		
		graphics.text(p.frameRate, graphics.width - 50, graphics.height - 2);
		
		if (mode == MODE_TERMINAL)
			y = -graphics.height + 14;
		
		if (mode == MODE_CONSOLE)
		{
			y = 0;
			
			graphics.fill(100,100,255);
			for (int i = 0; i < 10; i++)
			{
				// Newest entries come first, each 12 pixels higher; fewer than ten entries stop
				// early.
				int id = console.length - 1 - i;
				if (id < 0)
					break;
				String s = console[id];
				
				graphics.text(s, 10, graphics.height - 2 - (i + 1) * 12);
			}
		}
		
		graphics.endDraw();
		
		super.render();
	}
}
