/*
 * Returns a random int as uppercase hex from one shared Random, so two calls can give the same
 * text.
 */
package model.automata;

import java.util.Random;

public class Generator
{
	private static final Random rand=new Random();
	public static String generate()
	{
		return Integer.toHexString(rand.nextInt()).toUpperCase();
	}
}
