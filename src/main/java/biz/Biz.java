package biz;

import java.util.ArrayList;

import dao.Dao;
import dao.IDao;

public class Biz implements IBiz {
	IDao dao = new Dao();

	@Override
	public boolean insert(ArrayList<String> list) {
		// A single 41-character chunk is a whole message; anything else is a chunked report.
		if (list.size() == 1 && list.get(0).length() == 41) {
			// A 41-character element inside a longer list still goes to insertLine.
			return dao.insertLine2(list.get(0));
		}
		return dao.insertLine(list);
	}
}
