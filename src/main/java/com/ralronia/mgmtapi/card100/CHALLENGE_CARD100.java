package com.ralronia.mgmtapi.card100;

/**
 * Card challenge. column, letter and keyboard all start as "" rather than null.
 */
public class CHALLENGE_CARD100 {

    public String
            column = "", // Column name to be queried in the answer_safecard operation.
            letter = "", // Letter requested in the specified column.
            keyboard = ""; // answer_safecard operation including a random letter among the numbers.
}
