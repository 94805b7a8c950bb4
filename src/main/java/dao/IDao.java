/*
 * Storage contract: one call for chunked reports, one for whole single-string messages.
 */
package dao;

import java.util.ArrayList;

public interface IDao {
	boolean insertLine(ArrayList<String> texts);

	boolean insertLine2(String text);
}
