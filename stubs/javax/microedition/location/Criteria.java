// Stand-in for JSR-179's Criteria (the phone's GPS): the code passes null, so it holds nothing.
package javax.microedition.location;

public class Criteria {
}
