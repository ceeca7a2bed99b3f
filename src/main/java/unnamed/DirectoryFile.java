/*
 * A File whose isDirectory reports true whatever the path points to.
 */
package unnamed;

import java.io.File;

public class DirectoryFile extends File
{
	public DirectoryFile(String p) { super(p); }
	public boolean isDirectory() { return true; }
}
