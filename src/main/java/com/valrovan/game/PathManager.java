/*
 * Keeps one shared, settable persistent data path for the whole process.
 */
package com.valrovan.game;

public class PathManager {

	private static PathManager m_instance = new PathManager();

	public static PathManager Instance() {
		return m_instance;
	}

	private PathManager() {
	}

	public String persistentDataPath = "";
}
