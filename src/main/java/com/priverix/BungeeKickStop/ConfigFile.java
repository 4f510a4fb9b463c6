package com.priverix.BungeeKickStop;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * All paths are relative to plugins/bungeekickstop/ under the proxy's working directory.
 */
public class ConfigFile {
	//method for creating a file if it does not exist
	public static void createFile(String path) {
		try {
			//attempt to create a new file
			//first find the file
			File f = new File("plugins/bungeekickstop/" + path);
			//if the file does not exist, make a new one
			if(!f.exists()) { 
				//mainly for console
				System.out.println("[BungeeKickStop] Creating file: " + f.getName());
				//any directories in this path which are non existant will be made
				File dir = new File("plugins/bungeekickstop/");
				// Existing directories are left as they are.
				dir.mkdirs();
				//make a new file
				f.createNewFile();
			} else {
				//if this already exists for some reason, warn the console
				System.out.println("[BungeeKickStop] File: " + f.getName() + " already exists!");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	//method that checks if a file exists returns boolean
	public static boolean fileExists(String fileName) {
		//find the file
		File f = new File("plugins/bungeekickstop/" + fileName);
		//end result
		boolean val = false;
		try {
			if (!f.exists()) {
				val = false;
			} else {
				val = true;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return val;
	}
	//method that gets the contents of a file
	public static String[] getContents(String inFile) {
		//for attempting to find the file
		Scanner sc = null;
		Scanner sc2 = null;
		try {
			// Two scanners read the same file. The first counts lines to size the array, and the
			// second fills it.
			sc = new Scanner(new File("plugins/bungeekickstop/" + inFile + ".txt"));
			sc2 = new Scanner(new File("plugins/bungeekickstop/" + inFile + ".txt"));
		} catch (FileNotFoundException e) {
			// A missing file is recreated empty here.
			System.out.println("[BungeeKickStop] plugins/bungeekickstop/" + inFile + ".txt was not found! Regenerating now!");
			createFile(inFile + ".txt");
		} catch(Exception e){
			System.out.println("[BungeeKickStop] And unexpected error has occurred! Please report the following!");
			e.printStackTrace();
		}
		//find the length 
		int count = 0;
		while (sc.hasNextLine()) {
			count++;
			sc.nextLine();
		}
		// The size includes blank lines. cacheNames later skips them because they do not split
		// into 2 or 3 parts.
		String[] outArr = new String[count];
		sc.close();
		//attempt to store the lines into strings
		int i = -1;
		while (sc2.hasNextLine()) {
			i = i + 1;
			outArr[i] = sc2.nextLine();
		}
		sc2.close();
		return outArr;
	}
}
