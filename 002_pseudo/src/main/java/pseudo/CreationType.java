package pseudo;

/** How a nonword is made from its source string. The order matches the criteria choices. */
enum CreationType {
    SUBSTITUTION, TRANSPOSITION, DELETION, ADDITION, INSERTION
}
