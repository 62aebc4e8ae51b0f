/*
 * Stand-in for IAIK's at.iaik.commons.data.Wrapper: a holder through which a method
 * hands back a second result (e.g. the URI a resource was resolved to).
 */
package at.iaik.commons.data;

public class Wrapper<T> {

  private T value;

  public Wrapper() {
  }

  public void wrap(T value) {
    this.value = value;
  }

  public T unwrap() {
    return value;
  }
}
