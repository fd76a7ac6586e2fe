package pseudo;

/** Which letters substitution, addition and insertion draw from. */
enum TypeOfAlphabet {
    VOWELS_AND_CONSONANTS, VOWELS, CONSONANTS
}
