/*
 * Builds a Swing window for simulating a DIP signal and holds the DIP objects that publish and
 * subscribe to it. The constructor lays out a frame with a menu, a toolbar, a single-selection
 * list and an edit panel whose name and rate text fields are bound to a PublicationData object.
 * registerPublications creates the factory, publication, data object and subscription on its first
 * call. updatePublication then sends data through them, and closeSimulator releases the
 * subscription and ends the process.
 */
package cern.dip.g.client

import cern.dip.Dip
import cern.dip.DipData
import cern.dip.DipFactory
import cern.dip.DipPublication
import cern.dip.DipSubscription
import cern.dip.DipTimestamp
import groovy.swing.SwingBuilder
import java.awt.BorderLayout
import javax.swing.DefaultListModel
import javax.swing.DefaultListSelectionModel

class SignalSimulatorFrame {

  /**
   * Stays null until registerPublications runs; closeSimulator checks it to tell whether a
   * subscription exists.
   */
  DipFactory df
  DipSubscription sub
  DipPublication pub
  DipData dipData
  /**
   * Counter written into field1 on each send, starting at 0.
   */
  int pubIndex=0

  SignalSimulatorFrame() {
    def swing = new SwingBuilder()

    def p = { // closure that creates a shared panel
      swing.panel() {
        label("Shared Panel")
      }
    }

    def subscriptionList
    def publicationNameField
    def publicationRateField
    def addUpdateButton

    // data model for the JList
    def subscrListModel = new DefaultListModel()

    // Holds the values typed in the edit panel, kept current by the two bind() calls.
    def pubData = new PublicationData(name: 'dip.', rate: '0') // target of the bindings in the edit panel
    swing.setVariable('publicationToEdit', pubData) // make the item available for the bind() calls below

    // Closing the window calls closeSimulator, which exits the JVM.
    def mainWin = swing.frame(title:'DIP Signal Simulator', size:[800, 600], show: true, windowClosing: { closeSimulator() } ) {
        menuBar() {
          menu( text:'File', mnemonic:'F' ) {
            menuItem( text:'Exit', mnemonic: 'X', actionPerformed: {dispose(); closeSimulator()} )
          }
        }

        panel(){
          borderLayout()  // and make it use BorderLayout
          toolBar(constraints: BorderLayout.NORTH) {
            button(text: 'Add a publication', mnemonic: 'A',
                    actionPerformed: {
                      // Resets the form to its defaults and selects the name so typing replaces
                      // it.
                      publicationNameField.text = "dip.test"
                      publicationNameField.selectAll()
                      publicationNameField.requestFocus()

                      publicationRateField.text = "5"

                      // The new closure reads pubData.name when the button is clicked, so it
                      // prints whatever the bound name field then contains.
                      addUpdateButton.actionListeners.each { addUpdateButton.removeActionListener(it) }
                      addUpdateButton.actionPerformed = {println("adding subscription" + pubData.name)} // set a new closure to the add/update button
                    })
          }

          scrollPane(constraints: BorderLayout.CENTER, preferredSize: [750, 400] ) {
            subscriptionList = list(selectionMode: DefaultListSelectionModel.SINGLE_SELECTION )
          }

          scrollPane(constraints: BorderLayout.SOUTH, preferredSize: [750, 300] ) {
            editPanel = panel(){
              tableLayout(){
                tr {
                  td { label(text: 'Publication Name') }
                  // The id registers the field as a builder variable, so later code can refer to
                  // it by that name.
                  td { publicationNameField = textField(id: 'publicationNameField', text: 'dip.test', columns: 30) }
                }
                tr{
                  td { label(text: 'Refresh Rate (in seconds)') }
                  td { publicationRateField = textField(id: 'rateField', text: '5', columns: 5) }
                }
                tr {
                  td { button(label: 'Refresh now', mnemonic: 'R', actionPerformed: { registerPublications(); updatePublication() }) }
                  td { addUpdateButton = button(label: 'Add / Update') }
                }
              }
            }
          }
        }

        // using the bind method, make sure that whenever the
        // name is changed in the text field, the publicationToEdit.name property
        // is updated (same with the rate)
        bind( source:publicationNameField, sourceProperty: 'text',
                target: publicationToEdit, targetProperty: 'name')
        // rateField is the variable the builder created from the id 'rateField' above.
        bind(source: rateField, sourceProperty: 'text',
                target: publicationToEdit, targetProperty: 'rate')

      }

      // set the data model for the list which stores the publications
      subscriptionList.model = subscrListModel
      // Seeds the list with the same item name that registerPublications publishes and subscribes
      // to.
      subscriptionList.model.add(0, "dip.test.item1")

    }

  static void main(String... args){
      new SignalSimulatorFrame()
  }

  void closeSimulator(){
    if (df != null) {
      // Runs only after registerPublications has created the factory and subscription.
      df.destroyDipSubscription(sub)
      println("Destroyed subscription")
    }

    System.exit(0)
  }

  void updatePublication(){
    if (dipData != null){
      // Post-increment: the first call inserts 0 and leaves pubIndex at 1, and the next call
      // inserts 1.
      dipData.insert("field1", pubIndex++)
      pub.send(dipData, new DipTimestamp())
    }
  }

  void registerPublications(){

    // The first call builds every DIP object, and later calls only ask the existing subscription
    // for a fresh value.
    if (sub == null){
      // Create DIP factory
      df = Dip.create ("TestServer1")
      // Name lookups go to a DIP DNS on the local machine.
      df.setDNSNode("localhost")

      pub = df.createDipPublication("dip.test.item1", new PubHandler())

      // to be used when calling the send() method of the publication
      dipData = df.createDipData()

      sub = df.createDipSubscription("dip.test.item1", new SubListener())
    } else {
      sub.requestUpdate() // force a refresh of the subscription
    }

  }
}
