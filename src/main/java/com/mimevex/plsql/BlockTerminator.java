package com.mimevex.plsql;

/**
 * Marks the end of a block among the parsed items; nothing is generated for it.
 */
public class BlockTerminator
{
}
