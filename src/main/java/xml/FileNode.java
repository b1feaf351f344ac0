package xml;

/**
 * One effect file listed in info.xml: its path relative to the theme (or menu) folder and the
 * parser it needs (1 Effect, 2 LZ, 3 TB, 4 click effects, 5 key data, 6 TL).
 */
public class FileNode
{
	public String path;
	/**
	 * Sax_Info reads it with parseInt, so a missing attribute ends the parse.
	 */
	public int parseWay;
}
