/**
 * Marks types in this package non-null unless annotated nullable.
 */
@NullMarked
package io.moderne.moddy;

import org.jspecify.annotations.NullMarked;
