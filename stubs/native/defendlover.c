/*
 * Stand-in for the game's native library (libdefendlover.so), written for this project: the
 * game engine is not rebuilt, so the library is empty; it lets System.loadLibrary("defendlover")
 * succeed. The build compiles it with the machine's gcc.
 */
