// Stand-in for the window library's Consumer.
package E;

public interface a_2 { void accept(Object obj); }
