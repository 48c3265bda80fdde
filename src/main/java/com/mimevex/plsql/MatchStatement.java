package com.mimevex.plsql;

/**
 * A statement an exception handler looks for in its body; the handler keeps the first one found.
 */
public class MatchStatement
{
}
