package com.brinorix.util;

import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests that print the primes up to a limit; nothing is asserted.
 */
public class PrimeNumbers
{
	private static PrintStream out;
	
	@BeforeClass
	public static void init()
	{
		out=System.out;
	}
	
	@Test
	public void test20()
	{
		int[] primes=primeNumbers(20);
		final int primesNb=primes.length;
		for(int i=0;i<primesNb;++i)
		{
			out.println(primes[i]);
		}
	}
	
	@Test
	public void test505()
	{
		int[] primes=primeNumbers(505);
		final int primesNb=primes.length;
		for(int i=0;i<primesNb;++i)
		{
			out.println(primes[i]);
		}
	}
	
	@Test
	public void test1005()
	{
		int[] primes=primeNumbers(1005);
		final int primesNb=primes.length;
		for(int i=0;i<primesNb;++i)
		{
			out.println(primes[i]);
		}
	}

	/**
	 * Find all prime numbers up to a given number using "Sieve of Eratosthenes" algorithm
	 * @param maxNumber maximum for prime numbers
	 * @return prime numbers up to a given number
	 */
	private static int[] primeNumbers(final int maxNumber)
	{
		if(maxNumber<2)
		{
			// No known prime
			return new int[0];
		}
		boolean isPrime[] = new boolean[maxNumber + 1];
		for(int i=0;i<=maxNumber;++i)
		{
			isPrime[i] = true;
		}
		isPrime[0] = false;
		isPrime[1] = false;

		int p;
		// Stopping at p*p <= max suffices, since any composite up to max has a factor no larger
		// than its square root. For 20, p runs from 2 to 4.
		for(p=2;(p * p) <= maxNumber;++p)
		{
			for(int i=(2 * p);i<=maxNumber;i += p) 
			{
				isPrime[i] = false;
			}
		}

		// Count for primes found 
		p=0;
		for(int i=0;i<=maxNumber;++i)
		{
			if(isPrime[i]) ++p;
		}
		// The first pass counts so the result array has the exact size; for 20 it holds 8 primes.
		final int primeNumbers[] = new int[p];

		// Modify output accordingly
		p=0;
		for(int i=0;i<=maxNumber;++i)
		{
			if(isPrime[i]) primeNumbers[p++] = i;
		}
		return primeNumbers;
	}
}
