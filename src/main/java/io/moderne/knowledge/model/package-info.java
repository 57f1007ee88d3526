@NullMarked
package io.moderne.knowledge.model;

import org.jspecify.annotations.NullMarked;
