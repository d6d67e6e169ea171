// Stand-in for the host's brigadier CommandExceptionType.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
