// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissql.a;

public class c
{
}
