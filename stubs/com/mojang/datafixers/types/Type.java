// Stand-in for DataFixerUpper's Type (not the real library): a data-fixer schema type; the stand-in runs no data fixing.
package com.mojang.datafixers.types;

public abstract class Type<A> {
}
